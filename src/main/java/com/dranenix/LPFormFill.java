package com.dranenix;

import java.util.Vector;

/**
 * Plain holder for one form fill profile. The personal values are held encrypted with the vault
 * key (or the share key for shared profiles); profilename is the decrypted encprofilename.
 */
public final class LPFormFill {
    public String ffid;
    public String group;
    public String sharedfolderid;
    public String profiletype;
    public String encprofilename;
    public String profilename;
    public String profilelanguage;
    public String title;
    public String firstname;
    public String firstname2;
    public String firstname3;
    public String middlename;
    public String lastname;
    public String lastname2;
    public String lastname3;
    public String username;
    public String email;
    public String mobileemail;
    public String company;
    public String ssn;
    public String birthday;
    public String gender;
    public String address1;
    public String address2;
    public String address3;
    public String city;
    public String county;
    public String state;
    public String state_name;
    public String zip;
    public String country;
    public String country_cc3l;
    public String country_name;
    public String phone;
    public String phone3lcc;
    public String phoneext;
    public String evephone;
    public String evephone3lcc;
    public String eveext;
    public String mobilephone;
    public String mobilephone3lcc;
    public String mobileext;
    public String fax;
    public String fax3lcc;
    public String faxext;
    public String ccnum;
    public String ccexp;
    public String ccstart;
    public String cccsc;
    public String ccname;
    public String ccissuenum;
    public String bankname;
    public String bankacctnum;
    public String bankroutingnum;
    public String driverlicensenum;
    public String taxid;
    public String timezone;
    public String notes;
    public boolean pwprotect;
    public boolean needsdecprofilename;
    public boolean creditmon;
    public int node;
    public Vector custom_fields; // of LPCustomField
}
