/*
 * Forwarding phone entry built in GtalkAccount.setForwardNumbers. Entries are ordered by the sort
 * rank of their NumberType, so a sorted list runs Mobile, Home, Work, then Unknown.
 */
package com.belrino.tiger.prov;

class ForwardPhone implements Comparable {
    private NumberType type;
    private String name;
    private String number;

    /**
     * Unrecognized type codes become Unknown through NumberType.fromValue.
     */
    public ForwardPhone(int phoneType, String name, String number) {
        super();
        this.type = NumberType.fromValue(phoneType);
        this.name = name;
        this.number = number;
    }

    // Higher sort rank comes first
    public int compareType(ForwardPhone phone) {
        // Example: this Work (rank 1) compared with Mobile (rank 3) gives 2, a positive result, so
        // this sorts after Mobile. Ranks are 0 to 3, so the subtraction cannot overflow.
        return phone.type.getSortRank() - this.type.getSortRank();
    }
    
    @Override
    public int compareTo(Object another) {
       return this.compareType((ForwardPhone)another);
    }
    
    @Override
    public String toString() {
        return "type:" + this.type + " name:" + this.name + " number:" + this.number;
    }
}
