/*
 * Public holder for the results of parsing mobile account data: account, app account, form fill,
 * identity, share and attachment lists, the accounts version, a failure message, prompt flags and
 * trial details. List fields other than LPAccounts start as null, so readers check them first.
 */
package com.dranenix;

import java.util.Vector;

public class parse_mobile_values {
		
	public int accts_version;
	
	public Vector LPAccounts;
	
	public Vector LPAppAccounts = null;
	
	public Vector LPFormFills = null;
	
	public Vector LPIdentities = null;
	
	public String failure_message = null;

	public boolean view_pw_prompt;
	
	public boolean edit_site_prompt;
	
	public boolean switch_f_prompt;
	
	public boolean view_ff_prompt;
	
	public boolean login_site_prompt;
	
	public boolean edit_sn_prompt;
	
	public boolean switch_identity_prompt;
	
	public boolean company_login_site_prompt;
	
	public boolean company_copyview_site_prompt;
	
	public boolean multifactor_reprompt;
	
	public boolean improve;
	
	public int trial_daysleft;
	
	public String trialexp;

	public Vector LPShares = null;

	public Vector LPAttaches = null;
	
}
