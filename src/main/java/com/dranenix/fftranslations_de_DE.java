/*
 * Holds a block of JavaScript source text, kept as a Java string constant, that fills a 'de-DE'
 * entry of a JavaScript object named translations with German month names and abbreviations,
 * German state names, a prompt message and regular-expression patterns keyed by form-field kind.
 * The Java code only stores the text. Whatever reads the field must evaluate it as JavaScript in a
 * context where translations already exists, since the first statement assigns a property on it.
 */
package com.dranenix;

/**
 * Package-private holder with a single static field and no methods, so only code in com.dranenix
 * can reach the field by name. The class is never instantiated here.
 */
class fftranslations_de_DE
{
	static public String ff_translations = "translations['de-DE'] = new Array();" +

"translations['de-DE']['month1'] = 'Januar';" +
"translations['de-DE']['month2'] = 'Februar';" +
"translations['de-DE']['month3'] = 'M\u00c3\u00a4rz';" +
"translations['de-DE']['month4'] = 'April';" +
"translations['de-DE']['month5'] = 'Mai';" +
"translations['de-DE']['month6'] = 'Juni';" +
"translations['de-DE']['month7'] = 'Juli';" +
"translations['de-DE']['month8'] = 'August';" +
"translations['de-DE']['month9'] = 'September';" +
"translations['de-DE']['month10'] = 'Oktober';" +
"translations['de-DE']['month11'] = 'November';" +
"translations['de-DE']['month12'] = 'Dezember';" +

"translations['de-DE']['mon1'] = 'Jan';" +
"translations['de-DE']['mon2'] = 'Feb';" +
"translations['de-DE']['mon3'] = 'M\u00c3\u00a4r';" +
"translations['de-DE']['mon4'] = 'Apr';" +
"translations['de-DE']['mon5'] = 'Mai';" +
"translations['de-DE']['mon6'] = 'Jun';" +
"translations['de-DE']['mon7'] = 'Jul';" +
"translations['de-DE']['mon8'] = 'Aug';" +
"translations['de-DE']['mon9'] = 'Sep';" +
"translations['de-DE']['mon10'] = 'Okt';" +
"translations['de-DE']['mon11'] = 'Nov';" +
"translations['de-DE']['mon12'] = 'Dez';" +

"translations['de-DE']['InsecureSite'] = 'Sie befinden sich momentan auf einer unsicheren Webseite.\\n\\nSind Sie sicher, dass LastPass Ihre Kreditkarteninformationen hier ausf\u00c3\u00bcllen soll?';" +
"translations['de-DE']['do_not_remove_the_above_blank_line'] = 'dummy';" +

"translations['de-DE']['ff_firstname_regexp'] = '(?:name.*first)|(?:name.*vor)|(?:first.*name)|(?:vor.*name)|^first|^vorname$';" +
"translations['de-DE']['ff_middlename_regexp'] = '(?:name.*middle)|(?:middle.*name)|(?:mittel.*name)|^middle$|zwischenname';" +
"translations['de-DE']['ff_middleinitial_regexp'] = '(?:init.*middle)|(?:middle.*init)|(?:name.*(?:middle|mi$))|(?:(?:middle|mi).*name)|(?:mi$)|(?:zw$)';" +
"translations['de-DE']['ff_lastname_regexp'] = '(?:name.*last)|surname|(?:last.*name)|(?:^last$)|(?:nach)';" +

"translations['de-DE']['ff_name_regexp'] = 'name|as it appears.*card';" +
"translations['de-DE']['ff_email_regexp'] = '(?:e.?mail)|(?:confirm.*address)';" +
"translations['de-DE']['ff_company_regexp'] = 'company|(?:business.*name)|(?:organization.*name)|(?:firma)';" +
"translations['de-DE']['ff_ssn1_regexp'] = 'ssn.*1';" +
"translations['de-DE']['ff_ssn2_regexp'] = 'ssn.*2';" +
"translations['de-DE']['ff_ssn3_regexp'] = 'ssn.*3';" +
"translations['de-DE']['ff_ssn_regexp'] = 'ssn';" +
"translations['de-DE']['ff_birthmonth_regexp'] = '(?:birth.*mon)|(?:dob.*mon)|(?:bmon|^mob$)|(?:mon.*birth)|(?:monat)';" +
"translations['de-DE']['ff_birthday_regexp'] = '(?:birth.*day)|(?:dob.*day)|(?:bday)|(?:tag)';" +
"translations['de-DE']['ff_birthyear_regexp'] = '(?:birth.*(?:year|yr))|(?:dob.*(?:year|yr))|(?:byear|yob)|(?:year.*birth)|(?:jahr)|(?:birth.*year$)';" +
"translations['de-DE']['ff_birthdate_regexp'] = '(?:birth.*date)|(?:date.*birth)|(?:birth|dob)|(?:geburtsdatum)';" +
"translations['de-DE']['ff_address1_regexp'] = '(?:street)|(?:Stra\u00c3\u009fe)|(?:Strasse)';" +
"translations['de-DE']['ff_address2_regexp'] = 'housenumber|(?:Hausnummer)|(?:hausnr)|(?:nummer)';" +
"translations['de-DE']['ff_address3_regexp'] = '(?:third.*(?:street|addr))|(?:(?:street|addr).*3)|suite';" +
"translations['de-DE']['ff_address_regexp'] = '(?:Stra\u00c3\u009fe.*Hausnummer)|(?:Strasse.*Hausnummer)|(?:addr)|(?:street)|(?:adresszusatz)';" +
"translations['de-DE']['ff_city_regexp'] = 'city|town|(?:wohnort)|(?:^ort)|(?:stadt)';" +
"translations['de-DE']['ff_state_regexp'] = 'state|region|prov|(?:bundesland)|(?:staat)|(?:stadt)';" +
"translations['de-DE']['ff_zip1_regexp'] = '(?:(?:zip)|(?:post.*code)).*1';" +
"translations['de-DE']['ff_zip2_regexp'] = '(?:(?:zip)|(?:post.*code)).*2';" +
"translations['de-DE']['ff_zip_regexp'] = '(?:zip)|(?:post.*code)|(?:plz)|(?:vorwahl)';" +
"translations['de-DE']['ff_country_regexp'] = 'Land';" +
"translations['de-DE']['ff_phone1_regexp'] = '(?:(?:tel|phone|voice).*(?:1|ac|npa))|areacode|(?:vorwahl)';" +
"translations['de-DE']['ff_phone2_regexp'] = '(?:tel|phone|voice).*(?:2|first3|prefix|exch|nxx)';" +
"translations['de-DE']['ff_phone3_regexp'] = '(?:tel|phone|voice).*(?:3|last4|xxxx|ext)';" +
"translations['de-DE']['ff_phone_regexp'] = 'tel|phone|voice';" +
"translations['de-DE']['ff_fax1_regexp'] = '(?:fax.*(?:1|ac|npa))|areacode';" +
"translations['de-DE']['ff_fax2_regexp'] = 'fax.*(?:2|first3|prefix|exch|nxx)';" +
"translations['de-DE']['ff_fax3_regexp'] = 'fax.*(?:3|last4|xxxx|ext)';" +
"translations['de-DE']['ff_fax_regexp'] = 'Fax';" +
"translations['de-DE']['ff_cctype_regexp'] = '(?:(?:card|cc|pay).*(?:type|method|brand|issuer))|(?:credit.?card)|(?:bill.*method)';" +
"translations['de-DE']['ff_ccnum1_regexp'] = '(?:card|cc|ccnumber)(?:1|a$)';" +
"translations['de-DE']['ff_ccnum2_regexp'] = '(?:card|cc|ccnumber)(?:2|b$)';" +
"translations['de-DE']['ff_ccnum3_regexp'] = '(?:card|cc|ccnumber)(?:3|c$)';" +
"translations['de-DE']['ff_ccnum4_regexp'] = '(?:card|cc|ccnumber)(?:4|d$)';" +
"translations['de-DE']['ff_ccnum_regexp'] = '(?:card|cc)(?!(?:.*ident|ess|ount)).*(?:num|no)|card.*account';" +
"translations['de-DE']['ff_ccexpmonth_regexp'] = '(?:exp|card|cc).*mon';" +
"translations['de-DE']['ff_ccexpyear_regexp'] = '(?:exp|card|cc).*(?:year|yr)';" +
"translations['de-DE']['ff_ccexp_regexp'] = '(?:(?:card|cc).*exp)|(?:exp.*date)';" +
"translations['de-DE']['ff_cccsc_regexp'] = '(?:cvv)|(?:csc)|(?:card.*(?:ver|code|cid))|(?:security.*code)|(?:cid$)|(?:cvc$)|(?:ccvnc$)|(?:cv2)|(?:cvnum)';" +
"translations['de-DE']['ff_username_regexp'] = '(?:(?:login)|(?:logon.*id)|(?:.*user)|(?:uname))(?!.*pass)|(?:benutzername)|(?:.*nick)|(?:.*loginname)|(?:pseudonym)';" +
"translations['de-DE']['ff_gender_regexp'] = 'gender|sex';" +
"translations['de-DE']['ff_text_gender_regexp'] = 'gender|sex|anrede|(?:^(?:fe)?male$)';" +
"translations['de-DE']['ff_age_regexp'] = '(?:^|\\\\\\\\W)age';" +
"translations['de-DE']['ff_search_regexp'] = 'q|search|keyword';" +
"translations['de-DE']['ff_captcha_regexp'] = 'captcha|imageword|txtspamcheck';" +
"translations['de-DE']['ff_combineddummy_regexp'] = '(?:answer.*(?:security|hint|secret|challenge))|(?:(?:security|hint|secret|challenge).*answer)|(?:e.?mail.*alert)|gift|promo|coupon|maiden|comment|message|ordercode|invoice|(?:PO\\\\\\\\s*#)|(?:purchase.*order)|(?:customer\\\\\\\\s*po)';" +
"translations['de-DE']['ff_phoneext_regexp'] = '(?:phone.*ext)|(?:ext.*phone)|(?:^Ext\\\\\\\\.?[0-9]?\\\\\\\\:?\\\\\\\\s*$)';" +
"translations['de-DE']['ff_securityanswer_regexp'] = '(?:answer.*(?:security|hint|secret|challenge))|(?:(?:security|hint|secret|challenge).*answer)';" +
"translations['de-DE']['ff_promocode_regexp'] = '(?:gift|promo|coupon)';" +
"translations['de-DE']['ff_invoice_regexp'] = '(?:ordercode|invoice)|(?:PO\\\\\\\\s*#)|(?:purchase.*order)|(?:customer\\\\\\\\s*po)';" +
"translations['de-DE']['ff_text_middleinitial_regexp'] = '(?:init.*middle)|(?:middle.*init)|(?:name.*(?:middle|mi$))|(?:mi\\\\\\\\:?$)|(?:zweiter)';" +
"translations['de-DE']['ff_emailalert_regexp'] = 'e.?mail.*alert';" +
"translations['de-DE']['ff_text_ssn_regexp'] = '(?:^ssn)|(?:soc.*sec)';" +
"translations['de-DE']['ff_evephone1_regexp'] = '(?:eve|altern|night).*(?:(?:(?:tel|phone|voice).*(?:1|ac|npa))|areacode)';" +
"translations['de-DE']['ff_evephone2_regexp'] = '(?:eve|altern|night).*(?:tel|phone|voice).*(?:2|first3|prefix|exch|nxx)';" +
"translations['de-DE']['ff_evephone3_regexp'] = '(?:eve|altern|night).*(?:tel|phone|voice).*(?:3|last4|xxxx|ext)';" +
"translations['de-DE']['ff_evephone23_regexp'] = '(?:eve|altern|night).*(?:tel|phone|voice).*(?:23|last7|xxxxxxx|ext)';" +
"translations['de-DE']['ff_evephone_regexp'] = '(?:eve|altern|night).*(?:tel|phone|voice)';" +
"translations['de-DE']['ff_phone23_regexp'] = '(?:tel|phone|voice).*(?:23|last7|xxxxxxx|ext)';" +
"translations['de-DE']['ff_fax23_regexp'] = 'fax.*(?:3|last7|xxxxxxx|ext)';" +
"translations['de-DE']['ff_text_ccexp_regexp'] = '(?:(?:card|cc).*exp|expiration)|(?:exp.*date)';" +
"translations['de-DE']['ff_text_cccsc_regexp'] = '(?:cvv|csc)|(?:(?:card|cc ).*(?:ident|ver|code|cid))|(?:security.*code)|(?:cid$)|(?:cvc$)|(?:validation.*code)|(?:credit.*card.*id)';" +
"translations['de-DE']['ff_bankname_regexp'] = '(?:issuing.*bank)|(?:bank.*name)';" +
"translations['de-DE']['ff_text_state_regexp'] = 'state|region|province';" +
"translations['de-DE']['ff_mobilephone1_regexp'] = '(?:cell|mobile).*(?:(?:(?:tel|phone|voice).*(?:1|ac|npa))|areacode)';" +
"translations['de-DE']['ff_mobilephone2_regexp'] = '(?:cell|mobile).*(?:tel|phone|voice).*(?:2|first3|prefix|exch|nxx)';" +
"translations['de-DE']['ff_mobilephone3_regexp'] = '(?:cell|mobile).*(?:tel|phone|voice).*(?:3|last4|xxxx|ext)';" +
"translations['de-DE']['ff_mobilephone23_regexp'] = '(?:cell|mobile).*(?:tel|phone|voice).*(?:23|last7|xxxxxxx|ext)';" +
"translations['de-DE']['ff_mobilephone_regexp'] = '(?:cell|mobile).*(?:tel|phone|voice)|^(?:mobile):?$';" +
"translations['de-DE']['ff_comments_regexp'] = 'comment|message';" +
"translations['de-DE']['ff_title_regexp'] = 'title|prefix|salutation';" +
"translations['de-DE']['ff_text_phone_regexp'] = '^tele|phone|voice';" +
"translations['de-DE']['ff_text_ccnum_regexp'] = '(?:card|cc)(?!(?:.*ident|ess|ount)).*(?:num|#)|card.*account';" +
"translations['de-DE']['ff_maiden_regexp'] = 'M\u00c3\u00a4dchen';" +
"translations['de-DE']['ff_text_birthdate_regexp'] = '(?:birth.*date)|(?:date.*birth)|(?:birth|dob)|(?:mm.*dd.*yy)|(?:geburtsdatum)|(?:tt.*mm.*jjjj)';" +
"translations['de-DE']['ff_text_email_regexp'] = 'e.?mail|(?:verify.*address)';" +
"translations['de-DE']['ff_addrbookname_regexp'] = 'address.*book.*name|^ReDisplayName$';" +
"translations['de-DE']['ff_currpass_regexp'] = '(?:existing|old|curr).*pass';" +
"translations['de-DE']['ff_bankacctnum_regexp'] = '(?:account|acct).*num';" +
"translations['de-DE']['ff_bankroutingnum_regexp'] = 'routing.*num';" +
"translations['de-DE']['ff_timezone_regexp'] = 'time.*zone';" +

"translations['de-DE']['ff_text_firstname_regexp'] = '(?:name.*first)|(?:first(?!.*last).*name)|^first$|(?:vorname)';" +
"translations['de-DE']['ff_text_lastname_regexp'] = '(?:name.*last)|surname|^(?:(?!.*first.*).*(?:last.*name))|(?:^last$)|(?:nach)';" +
"translations['de-DE']['ff_housenumbername_regexp'] = '(?:house.*number.*name)';" +
"translations['de-DE']['ff_housenumber_regexp'] = 'house.*number';" +
"translations['de-DE']['ff_housename_regexp'] = 'house.*name';" +
"translations['de-DE']['ff_county_regexp'] = 'county|(?:fourth.*(?:street|addr))|(?:(?:street|addr).*4)';" +
"translations['de-DE']['ff_ccstartmonth_regexp'] = '(?:start).*mon';" +
"translations['de-DE']['ff_ccstartyear_regexp'] = '(?:start).*(?:year|yr)';" +
"translations['de-DE']['ff_ccstart_regexp'] = '(?:(?:card|cc).*start)|(?:start.*date)';" +
"translations['de-DE']['ff_ccname_regexp'] = '(?:name.*on.*card)|(?:card.*holder)|(?:card.*name)|(?:embossed.*name)';" +
"translations['de-DE']['ff_ccissuenum_regexp'] = 'issue.*num';" +
"translations['de-DE']['state1'] = 'Baden-W\u00c3\u00bcrttemberg';" +
"translations['de-DE']['state2'] = 'Bayern';" +
"translations['de-DE']['state3'] = 'Berlin';" +
"translations['de-DE']['state4'] = 'Brandenburg';" +
"translations['de-DE']['state5'] = 'Bremen';" +
"translations['de-DE']['state6'] = 'Hamburg';" +
"translations['de-DE']['state7'] = 'Hessen';" +
"translations['de-DE']['state8'] = 'Mecklenburg-Vorpommern';" +
"translations['de-DE']['state9'] = 'Niedersachsen';" +
"translations['de-DE']['state10'] = 'Nordrhein-Westfalen';" +
"translations['de-DE']['state11'] = 'Rheinland-Pfalz';" +
"translations['de-DE']['state12'] = 'Saarland';" +
"translations['de-DE']['state13'] = 'Sachsen';" +
"translations['de-DE']['state14'] = 'Sachsen-Anhalt';" +
"translations['de-DE']['state15'] = 'Schleswig-Holstein';" +
"translations['de-DE']['state16'] = 'Th\u00c3\u00bcringen';";


}
