/*
 * Holds one JavaScript program as a Java string constant. The program fills the 'da-DK' entry of a
 * `translations` object with Danish month names, three-letter month abbreviations, one warning
 * message, and a long set of keys ending in `_regexp` whose values are regular-expression source
 * strings. Nothing here runs the script. Whatever evaluates it must already have a `translations`
 * object in scope, because the first statement assigns a property on it, and JavaScript throws a
 * TypeError when `translations` is undefined. The first statement creates the per-locale container
 * and each later statement writes one key into it, so that statement must stay first.
 */
package com.dranenix;

/**
 * Package-private, with a single static field and no methods, so it serves only as a holder
 * reachable from com.dranenix. Every value in the script is wrapped in single quotes, so a value
 * containing an apostrophe would need `\\'` in Java to stay one JavaScript string. The patterns
 * rely on lookaheads such as `first(?!.*last).*name` in ff_text_firstname_regexp. Treated as a
 * pattern, it matches "firstname" but not "first_or_last_name", because the later "last" makes the
 * lookahead fail and no other alternative fits.
 */
class fftranslations_da_DK {

	/**
	 * The concatenated literals form one line of JavaScript whose statements are separated only by
	 * semicolons, so each fragment must keep its trailing semicolon. Escapes pass through two
	 * layers: Java `\\n` yields `\n` in the script, which JavaScript reads as a newline in the
	 * message, and Java `\\\\s` yields `\\s`, which JavaScript reads as the two characters `\s`.
	 * The ff_combineddummy_regexp value spans several Java lines yet stays one single-quoted
	 * string of `|` alternatives, and the final empty literal adds nothing.
	 */
	public static String ff_translations =
	"translations['da-DK'] = new Array();" +
	"translations['da-DK']['month1'] = 'Januar';" +
	"translations['da-DK']['month2'] = 'Februar';" +
	"translations['da-DK']['month3'] = 'Marts';" +
	"translations['da-DK']['month4'] = 'April';" +
	"translations['da-DK']['month5'] = 'Maj';" +
	"translations['da-DK']['month6'] = 'Juni';" +
	"translations['da-DK']['month7'] = 'Juli';" +
	"translations['da-DK']['month8'] = 'August';" +
	"translations['da-DK']['month9'] = 'September';" +
	"translations['da-DK']['month10'] = 'Oktober';" +
	"translations['da-DK']['month11'] = 'November';" +
	"translations['da-DK']['month12'] = 'December';" +
	"translations['da-DK']['mon1'] = 'Jan';" +
	"translations['da-DK']['mon2'] = 'Feb';" +
	"translations['da-DK']['mon3'] = 'Mar';" +
	"translations['da-DK']['mon4'] = 'Apr';" +
	"translations['da-DK']['mon5'] = 'Maj';" +
	"translations['da-DK']['mon6'] = 'Jun';" +
	"translations['da-DK']['mon7'] = 'Jul';" +
	"translations['da-DK']['mon8'] = 'Aug';" +
	"translations['da-DK']['mon9'] = 'Sep';" +
	"translations['da-DK']['mon10'] = 'Okt';" +
	"translations['da-DK']['mon11'] = 'Nov';" +
	"translations['da-DK']['mon12'] = 'Dec';" +
	"translations['da-DK']['InsecureSite'] =" +
	" 'Du kigger i \u00c3\u00b8jeblikket p\u00c3\u00a5 et usikkert websted.\\n\\n" +
	"Er du sikker p\u00c3\u00a5 at du \u00c3\u00b8nsker at LastPass skal udfylde dine kredit kort oplysninger her?';" +
	"translations['da-DK']['do_not_remove_the_above_blank_line'] = 'dummy';" +
	"translations['da-DK']['ff_currpass_regexp'] = '(?:existing|old|curr|former).*pass';" +
	"translations['da-DK']['ff_maiden_regexp'] = 'maiden';" +
	"translations['da-DK']['ff_firstname_regexp'] = 'fornavn|(?:name.*first)|(?:first.*name)|^first$';" +
	"translations['da-DK']['ff_text_firstname_regexp'] = 'fornavn|(?:name.*first)|(?:first(?!.*last).*name)|^first$';" +
	"translations['da-DK']['ff_middlename_regexp'] = '(?:name.*middle)|(?:middle.*name)|^middle$';" +
	"translations['da-DK']['ff_middleinitial_regexp'] = '(?:init.*middle)|(?:middle.*init)|(?:name.*(?:middle|mi$))|(?:(?:middle|mi).*name)|(?:mi$)';" +
	"translations['da-DK']['ff_text_middleinitial_regexp'] = '(?:init.*middle)|(?:middle.*init)|(?:name.*(?:middle|mi$))|(?:mi\\\\:?$)';" +
	"translations['da-DK']['ff_lastname_regexp'] = 'efternavn|(?:name.*last)|surname|(?:last.*name)|^last$|lname';" +
	"translations['da-DK']['ff_text_lastname_regexp'] = 'efternavn|(?:name.*last)|surname|^(?:(?!.*first.*).*(?:last.*name))|^last$';" +
	"translations['da-DK']['ff_name_regexp'] = 'name|^navn$|contactperson|as it appears.*card';" +
	"translations['da-DK']['ff_emailalert_regexp'] = 'e.?mail.*alert';" +
	"translations['da-DK']['ff_email_regexp'] = '(?:e.?mail)|(?:confirm.*address)';" +
	"translations['da-DK']['ff_text_email_regexp'] = 'e.?mail|(?:verify.*address)';" +
	"translations['da-DK']['ff_company_regexp'] = 'company|(?:business.*name)|organization';" +
	"translations['da-DK']['ff_ssn1_regexp'] = 'ssn.*1';" +
	"translations['da-DK']['ff_ssn2_regexp'] = 'ssn.*2';" +
	"translations['da-DK']['ff_ssn3_regexp'] = 'ssn.*3';" +
	"translations['da-DK']['ff_ssn_regexp'] = 'ssn|^cpr|cprnummer|cvrnum';" +
	"translations['da-DK']['ff_text_ssn_regexp'] = '(?:^ssn)|(?:soc.*sec)|cpr.*num|cvr.*num';" +
	"translations['da-DK']['ff_birthmonth_regexp'] = '(?:birth.*mon)|(?:dob.*mon)|(?:bmon|^mob$)|(?:mon.*birth)';" +
	"translations['da-DK']['ff_birthday_regexp'] = '(?:birth.*day)|(?:dob.*day)|(?:bday)';" +
	"translations['da-DK']['ff_birthyear_regexp'] = '(?:birth.*(?:year|yr))|(?:dob.*(?:year|yr))|(?:byear|yob)|(?:year.*birth)';" +
	"translations['da-DK']['ff_birthdate_regexp'] = '(?:birth.*date)|(?:date.*birth)|(?:birth|dob)';" +
	"translations['da-DK']['ff_text_birthdate_regexp'] = 'f.*dselsdato|(?:birth.*date)|(?:date.*birth)|(?:birth|dob)|(?:mm.*dd.*yy)';" +
	"translations['da-DK']['ff_address1_regexp'] = '(?:first.*(?:street|addr|adr))|(?:(?:street|addr|adr).*1)|(?:cannot ship to PO boxes)';" +
	"translations['da-DK']['ff_address2_regexp'] = '(?:second.*(?:street|addr|adr))|(?:(?:street|addr|adr).*2)';" +
	"translations['da-DK']['ff_address3_regexp'] = '(?:third.*(?:street|addr|adr))|(?:(?:street|addr|adr).*3)|suite';" +
	"translations['da-DK']['ff_address_regexp'] = '(?:addr)|(?:street)';" +
	"translations['da-DK']['ff_city_regexp'] = 'city|town|byen|by|oort';" +
	"translations['da-DK']['ff_state_regexp'] = 'state|region|prov';" +
	"translations['da-DK']['ff_text_state_regexp'] = 'state|region|province';" +
	"translations['da-DK']['ff_zip1_regexp'] = '(?:(?:zip)|(?:post.*code)).*1';" +
	"translations['da-DK']['ff_zip2_regexp'] = '(?:(?:zip)|(?:post.*code)).*2';" +
	"translations['da-DK']['ff_zip_regexp'] = '(?:zip)|(?:post.*code)|postalcode|plz$|postal';" +
	"translations['da-DK']['ff_country_regexp'] = 'country|land';" +
	"translations['da-DK']['ff_mobilephone1_regexp'] = '(?:cell|mobile|wireless).*(?:(?:(?:tel|phone|voice).*(?:1|ac|npa|area))|areacode)|(?:phone1)';" +
	"translations['da-DK']['ff_mobilephone2_regexp'] = '(?:cell|mobile|wireless).*(?:tel|phone|voice).*(?:2|first3|pre|exch|nxx)|(?:phone2)';" +
	"translations['da-DK']['ff_mobilephone3_regexp'] = '(?:cell|mobile|wireless).*(?:tel|phone|voice).*(?:3|last4|xxxx|ext|num)|(?:phone3)';" +
	"translations['da-DK']['ff_mobilephone23_regexp'] = '(?:cell|mobile|wireless).*(?:tel|phone|voice).*(?:23|last7|xxxxxxx|ext|num)';" +
	"translations['da-DK']['ff_mobilephone_regexp'] = 'cellphone|mobile|(?:cell|mobile|wireless).*(?:tel|phone|voice|num)|^(?:mobile)$';" +
	"translations['da-DK']['ff_evephone1_regexp'] = '(?:eve|altern|night).*(?:(?:(?:tel|phone|voice).*(?:1|ac|npa|area))|areacode)';" +
	"translations['da-DK']['ff_evephone2_regexp'] = '(?:eve|altern|night).*(?:tel|phone|voice).*(?:2|first3|pre|exch|nxx)';" +
	"translations['da-DK']['ff_evephone3_regexp'] = '(?:eve|altern|night).*(?:tel|phone|voice).*(?:3|last4|xxxx|ext)';" +
	"translations['da-DK']['ff_evephone23_regexp'] = '(?:eve|altern|night).*(?:tel|phone|voice).*(?:23|last7|xxxxxxx|ext)';" +
	"translations['da-DK']['ff_evephone_regexp'] = '(?:eve|altern|night).*(?:tel|phone|voice)';" +
	"translations['da-DK']['ff_phone1_regexp'] = '(?:(?:tel|phone|voice).*(?:1|ac|area|npa))|areacode';" +
	"translations['da-DK']['ff_phone2_regexp'] = '(?:tel|phone|voice).*(?:2|first3|pre|exch|nxx)';" +
	"translations['da-DK']['ff_phone3_regexp'] = '(?:tel|phone|voice).*(?:3|last4|xxxx|ext)';" +
	"translations['da-DK']['ff_phone23_regexp'] = '(?:tel|phone|voice).*(?:23|last7|xxxxxxx|ext)';" +
	"translations['da-DK']['ff_phone_regexp'] = 'tel|phone|voice';" +
	"translations['da-DK']['ff_text_phone_regexp'] = '^tele|phone|voice';" +
	"translations['da-DK']['ff_fax1_regexp'] = '(?:fax.*(?:1|area|ac|npa))|areacode';" +
	"translations['da-DK']['ff_fax2_regexp'] = 'fax.*(?:2|first3|pre|exch|nxx)';" +
	"translations['da-DK']['ff_fax3_regexp'] = 'fax.*(?:3|last4|xxxx|ext)';" +
	"translations['da-DK']['ff_fax23_regexp'] = 'fax.*(?:3|last7|xxxxxxx|ext)';" +
	"translations['da-DK']['ff_fax_regexp'] = 'fax';" +
	"translations['da-DK']['ff_cctype_regexp'] = '(?:(?:card|cc|pay).*(?:type|method|brand|issuer))|(?:credit.?card)|(?:bill.*method)';" +
	"translations['da-DK']['ff_ccnum1_regexp'] = '(?:card|cc|ccnumber)(?:1|a$)';" +
	"translations['da-DK']['ff_ccnum2_regexp'] = '(?:card|cc|ccnumber)(?:2|b$)';" +
	"translations['da-DK']['ff_ccnum3_regexp'] = '(?:card|cc|ccnumber)(?:3|c$)';" +
	"translations['da-DK']['ff_ccnum4_regexp'] = '(?:card|cc|ccnumber)(?:4|d$)';" +
	"translations['da-DK']['ff_ccnum_regexp'] = '(?:card|cc)(?!(?:.*ident|ess|ount)).*(?:num|no)|card.*account';" +
	"translations['da-DK']['ff_text_ccnum_regexp'] = '(?:card|cc)(?!(?:.*ident|ess|ount)).*(?:num|#)|card.*account';" +
	"translations['da-DK']['ff_ccexpmonth_regexp'] = '(?:exp|card|cc).*(?:mon|mth)';" +
	"translations['da-DK']['ff_ccexpyear_regexp'] = '(?:exp|card|cc).*(?:year|yr)';" +
	"translations['da-DK']['ff_ccexp_regexp'] = '(?:(?:card|cc).*exp)|(?:exp.*date)';" +
	"translations['da-DK']['ff_text_ccexp_regexp'] = '(?:(?:card|cc).*exp|expiration)|(?:exp.*date)';" +
	"translations['da-DK']['ff_cccsc_regexp'] = '(?:cvv)|(?:csc)|(?:card.*(?:ver|code|cid))|(?:security.*code)|(?:cid$)|(?:cvc2?$)|(?:ccvnc$)|(?:cv2)|(?:cvnum)|(?:cvn)|(?:card.*security.*number)';" +
	"translations['da-DK']['ff_text_cccsc_regexp'] = '(?:cvv|csc)|(?:(?:card|cc ).*(?:ident|ver|code|cid))|(?:security.*code)|(?:cid$)|(?:cvc$)|(?:validation.*code)|(?:credit.*card.*id)|(?:card.*security.*number)';" +
	"translations['da-DK']['ff_username_regexp'] = '(?:(?:login)|(?:logon.*id)|(?:user)|(?:uname))(?!.*pass)';" +
	"translations['da-DK']['ff_gender_regexp'] = 'gender|sex';" +
	"translations['da-DK']['ff_text_gender_regexp'] = 'gender|sex|(?:^(?:fe)?male$)';" +
	"translations['da-DK']['ff_phoneext_regexp'] = '(?:phone.*ext)|(?:ext.*phone)|(?:^Ext\\\\.?[0-9]?\\\\:?\\\\s*$)';" +
	"translations['da-DK']['ff_securityanswer_regexp'] = '(?:answer.*(?:security|hint|secret|challenge))|(?:(?:security|hint|secret|challenge).*answer)';" +
	"translations['da-DK']['ff_promocode_regexp'] = '(?:gift|promo|coupon)';" +
	"translations['da-DK']['ff_invoice_regexp'] = '(?:ordercode|invoice)|(?:PO\\\\s*#)|(?:purchase.*order)|(?:customer\\\\s*po)';" +
	"translations['da-DK']['ff_bankname_regexp'] = '(?:issuing.*bank)|(?:bank.*name)';" +
	"translations['da-DK']['ff_addrbookname_regexp'] = 'address.*book.*name|^ReDisplayName$';" +
	"translations['da-DK']['ff_comments_regexp'] = 'comment|message';" +
	"translations['da-DK']['ff_title_regexp'] = 'title|prefix|salutation';" +
	"translations['da-DK']['ff_age_regexp'] = '(?:^|\\\\W)age';" +
	"translations['da-DK']['ff_bankacctnum_regexp'] = '(?:account|acct).*num';" +
	"translations['da-DK']['ff_bankroutingnum_regexp'] = 'routing.*num';" +
	"translations['da-DK']['ff_timezone_regexp'] = 'time.*zone';" +
	"translations['da-DK']['ff_combineddummy_regexp'] = " +
	"'(?:answer.*(?:security|hint|secret|challenge))|" +
	"(?:(?:security|hint|secret|challenge).*answer)|" +
	"(?:e.?mail.*alert)|" +
	"gift|" +
	"promo|" +
	"coupon|" +
	"maiden|" +
	"comment|" +
	"message|" +
	"ordercode|" +
	"invoice|" +
	"(?:PO\\\\s*#)|" +
	"(?:purchase.*order)|" +
	"(?:customer\\\\s*po)|" +
	"(?:referrer)|" +
	"(?:redress)';" +
	"translations['da-DK']['ff_housenumbername_regexp'] = '(?:house.*number.*name)';" +
	"translations['da-DK']['ff_housenumber_regexp'] = 'house.*number|haus.*nummer';" +
	"translations['da-DK']['ff_housename_regexp'] = 'house.*name';" +
	"translations['da-DK']['ff_county_regexp'] = 'county|(?:fourth.*(?:street|addr))|(?:(?:street|addr).*4)';" +
	"translations['da-DK']['ff_ccstartmonth_regexp'] = '(?:start).*mon';" +
	"translations['da-DK']['ff_ccstartyear_regexp'] = '(?:start).*(?:year|yr)';" +
	"translations['da-DK']['ff_ccstart_regexp'] = '(?:(?:card|cc).*start)|(?:start.*date)';" +
	"translations['da-DK']['ff_ccname_regexp'] = '(?:name.*on.*card)|(?:card.*holder)|(?:(?:card|cc).*name)|(?:embossed.*name)';" +
	"translations['da-DK']['ff_ccissuenum_regexp'] = 'issue.*num';" +
	"translations['da-DK']['ff_search_regexp'] = 'q|search|keyword|(?:job.*title)|(?:referrer)';" +
	"translations['da-DK']['ff_captcha_regexp'] = 'captcha|imageword|txtspamcheck|turing';" +
	"translations['da-DK']['ff_ccphone_regexp'] = 'ccphone|bankphone';" +
	"translations['da-DK']['ff_text_ccphone_regexp'] = '(?:issuer.*phone)';" +
	"";
}
