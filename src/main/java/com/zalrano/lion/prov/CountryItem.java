package com.zalrano.lion.prov;

/**
 * Country item object
 */
class CountryItem implements Comparable {

        /**
         * ISO code
         */
        private String iso;

        /**
         * Country code
         */
        private int countryCode;

        /**
         * Country name
         */
        private String name;

        /**
         * Activty reference
         */
        final ProvisionActivity activity;

        /**
         * Constructor
         * @param activity activity reference
         * @param iso iso code
         * @param countryCode
         * @param countryName
         */
        public CountryItem(final ProvisionActivity activity, final String iso, final int countryCode, final String countryName) {
            super();
            this.activity = activity;
            this.setIso(iso);
            this.setCountryCode(countryCode);
            this.setName(countryName);
        }

        /**
         * @param countryCode the countryCode to set
         */
        private void setCountryCode(int countryCode) {
            this.countryCode = countryCode;
        }

        /**
         * @return the countryCode
         */
        final int getCountryCode() {
            return this.countryCode;
        }

        /**
         * Ordering uses the name only, so items with equal names compare as 0 even when their ISO
         * or country codes differ. A null name throws.
         */
        public int compareByName(CountryItem some) {
            return getName().compareTo(some.getName());
        }

        /**
         * Getter for iso
         * @return iso
         */
        public String getIso() {
            return iso;
        }

        /**
         * Setter for iso
         * @param iso new value of iso
         */
        public void setIso(String iso) {
            this.iso = iso;
        }

        /**
         * Getter for name
         * @return name
         */
        public String getName() {
            return name;
        }

        /**
         * Setter for name
         * @param name new value of name
         */
        public void setName(String name) {
            this.name = name;
        }

        @Override
      public int compareTo(Object another) {
            // The cast means comparing with anything other than a CountryItem throws
            // ClassCastException.
            return this.compareByName((CountryItem) another);
        }

        @Override
      public String toString() {
            // Views that render items through toString show the country name, not the ISO or
            // numeric code.
            return getName();
        }

    }
