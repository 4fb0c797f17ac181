/*
 * Holds a fixed table of the 50 US states plus the District of Columbia, each with a two-letter
 * code and a display name. all() hands out a copy of the table, so callers can sort or filter
 * their copy without changing what others receive.
 */
package mp.billing;

/**
 * A US state for the card form's billing address: its postal code and its name.
 */
public class CardState {

    /**
     * Ordered by name, not by code: "Alabama" (AL) comes before "Alaska" (AK), and "District of
     * Columbia" sits between Delaware and Florida.
     */
    private static final CardState[] STATES = {
        new CardState("AL", "Alabama"),
        new CardState("AK", "Alaska"),
        new CardState("AZ", "Arizona"),
        new CardState("AR", "Arkansas"),
        new CardState("CA", "California"),
        new CardState("CO", "Colorado"),
        new CardState("CT", "Connecticut"),
        new CardState("DE", "Delaware"),
        new CardState("DC", "District of Columbia"),
        new CardState("FL", "Florida"),
        new CardState("GA", "Georgia"),
        new CardState("HI", "Hawaii"),
        new CardState("ID", "Idaho"),
        new CardState("IL", "Illinois"),
        new CardState("IN", "Indiana"),
        new CardState("IA", "Iowa"),
        new CardState("KS", "Kansas"),
        new CardState("KY", "Kentucky"),
        new CardState("LA", "Louisiana"),
        new CardState("ME", "Maine"),
        new CardState("MD", "Maryland"),
        new CardState("MA", "Massachusetts"),
        new CardState("MI", "Michigan"),
        new CardState("MN", "Minnesota"),
        new CardState("MS", "Mississippi"),
        new CardState("MO", "Missouri"),
        new CardState("MT", "Montana"),
        new CardState("NE", "Nebraska"),
        new CardState("NV", "Nevada"),
        new CardState("NH", "New Hampshire"),
        new CardState("NJ", "New Jersey"),
        new CardState("NM", "New Mexico"),
        new CardState("NY", "New York"),
        new CardState("NC", "North Carolina"),
        new CardState("ND", "North Dakota"),
        new CardState("OH", "Ohio"),
        new CardState("OK", "Oklahoma"),
        new CardState("OR", "Oregon"),
        new CardState("PA", "Pennsylvania"),
        new CardState("RI", "Rhode Island"),
        new CardState("SC", "South Carolina"),
        new CardState("SD", "South Dakota"),
        new CardState("TN", "Tennessee"),
        new CardState("TX", "Texas"),
        new CardState("UT", "Utah"),
        new CardState("VT", "Vermont"),
        new CardState("VA", "Virginia"),
        new CardState("WA", "Washington"),
        new CardState("WV", "West Virginia"),
        new CardState("WI", "Wisconsin"),
        new CardState("WY", "Wyoming")
    };

    /**
     * The code is public and final; the name is read through getName. Neither changes once the
     * entry is built.
     */
    public final String code;
    private final String name;

    /**
     * Private, so the table holds the only instances.
     */
    private CardState(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** All states in alphabetical order of name. */
    public static CardState[] all() {
        // clone() copies the array but shares the entries, which cannot change, so a caller can
        // reorder or overwrite slots in its copy without affecting the table.
        return STATES.clone();
    }
}
