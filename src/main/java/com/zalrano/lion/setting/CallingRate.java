/*
 * Holds one calling-rate entry as three strings, the country code, the country name and the rate
 * text, each with its own getter and setter.
 */
package com.zalrano.lion.setting;

public class CallingRate {
    private String rate;
    private String countryName;
    private String countryCode;

    /**
     * The argument order is code, name, rate, which differs from the field order, and each value
     * is stored through its setter.
     */
    public CallingRate( String code, String name, String rate ) {
        setCountryCode( code );
        setCountryName( name );
        setRate( rate );
    }

    public String getRate() {
        return rate;
    }

    public void setRate( String rate ) {
        this.rate = rate;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName( String countryName ) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode( String countryCode ) {
        this.countryCode = countryCode;
    }
}
