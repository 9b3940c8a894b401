/*
 * Checks signed billing data against an RSA public key before its contents are used.
 * verifyPurchases rejects empty input, picks a key string by license, decodes it with
 * decodePublicKey, checks the signature with verifySignature, and only then parses the JSON into a
 * single PurchaseRecord. Failures are logged and give null rather than an empty list, so callers
 * must check for null. Key decoding throws unchecked exceptions on a bad key, while signature
 * checking turns every error into false.
 */
package com.obdator.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Performs digital signature verification of signed billing data.
 */

public class SignatureVerifier
{    
    /** Request result of a billing call that needs no nonce; never 0, the result of a finished consume loop. */
    public static final long NONCE_NOT_NEEDED = -1L;

    /**
     * Static method that validates signature with public key certificate. Also performs format check, then creates
     * a purchase record for the signed data
     */
    public static ArrayList verifyPurchases(Context context, String signedData, String encodedSignature)
    {
        // Stays null on every failure path; on success it holds exactly one record.
        ArrayList purchases = null;
        if (TextUtils.isEmpty(signedData))
        {
            Logger.error("WebrootSecurity", "data is null or empty");
        }
        else if (TextUtils.isEmpty(encodedSignature))
        {
            Logger.error("WebrootSecurity", "signature is null or empty");
        }
        else
        {
            // decodePublicKey may throw RuntimeException or IllegalArgumentException; neither is
            // caught here, so both propagate to the caller.
            String pubKey = getPublicKeyString(context);
            PublicKey publicKey = decodePublicKey(pubKey);
            boolean verifySuccess = verifySignature(publicKey, signedData, encodedSignature);
            if (!verifySuccess)
            {
                Logger.warn("WebrootSecurity", "signature does not match data.");
            }
            else
            {
                ArrayList records = new ArrayList();
                JSONObject jObject;
                try
                {
                    // purchaseState, productId and purchaseTime are required, and a missing one
                    // throws JSONException; orderId, notificationId, developerPayload and token
                    // are optional.
                    jObject = new JSONObject(signedData);

                    // Example: purchaseState 0 gives PURCHASED and 1 gives CANCELED; an unknown
                    // value such as 7 also gives CANCELED.
                    OrderState orderState = OrderState.fromCode(jObject.getInt("purchaseState"));

                    String productId = jObject.getString("productId");
                    long purchaseTime = jObject.getLong("purchaseTime");
                    // A missing orderId becomes an empty string, while a missing notificationId or
                    // developerPayload becomes null.
                    String orderId = jObject.optString("orderId", "");

                    String notifyId = (jObject.has("notificationId")) ? jObject
                            .getString("notificationId") : null;
                    // may or may not be present
                    String developerPayload = jObject.optString("developerPayload", null);

                    // Prefers token and falls back to purchaseToken; optString yields an empty
                    // string when neither is present.
                    String token = jObject.optString("token", jObject.optString("purchaseToken"));

                    if (orderState == OrderState.PURCHASED && !verifySuccess)
                    {
                        Logger.error("Failed to verify purchase.");
                    }
                    else
                    {
                        records.add(new PurchaseRecord(orderState, notifyId, productId, orderId,
                                purchaseTime, developerPayload, token));
                        purchases = records;
                    }
                }
                catch (JSONException e)
                {
                    // A malformed payload leaves purchases null and writes the whole signed data
                    // to the log.
                    Logger.error(String.format("Invalid signed data! %s", signedData));
                }
            }
        }
        return purchases;
    }        
    
	/**
	 * Chooses between two encoded key strings by LicenseManager.usesAlternateBillingKey; either
	 * one must go through decodePublicKey before it can be used.
	 */
	public static String getPublicKeyString(Context context)
    {
		if(LicenseManager.usesAlternateBillingKey(context))
		{
			return "SvXY8Xno1jvxig/CeBLQQ/VdYZj+FPPgJN9RkWIggA3ULDaJ3kgX4ZiImuQt7UIrHXv"+
		       "6QeZwkLxmlZ8KLP3m1zpBdckYE+FUJ9TzphIxWtFV4Mk5Q7WxovgxrU3WnwNzAt" +
		       "m2LePO/Sah4bgX+UA6C1gu+y91M+t2esvaizme6X6GLInO2Jytm8qUlK+F6IxR72qg6O/No5nFtvM5YeN"+
		       "tJvXqY1/5LqWhXb16HaAjvfd68dUPTsDqEZ+26zyd6Uii/2Iac01s68E"+
		       "38phGitPVjTWo9sp2bL44AXzXu46NZdC+RIsP2b1ffl5vNDD3Bza5qRkBNE8rr0onWoeSrjnbk"+
		       "/MJuf8vNyN4YRehQ4cC5jXeH65jwwA1yhSGOzwOtxk+VZMH2oBiRqHi0iWrB6c4FgD8iz0Jda75Ow5F/YXZI5aR6oaKi"+
		       "RfjV+Jvq+ap/TivRuC7TBnUaAE+qGbpkVcZ3PBcFVq4XUElKJSqhwqoyP0pPCdKpremLhtybcPXULtuhw8x06fNh5KpABqQNdtWkw==";
		}else{
			return "SvXY8Xno1jvxig/CeBLQQ/VdYZj+FPPgJN9RkWIggA2X7lSda6nUkqamD8OFgp+bB12/SKV"+
			       "NKzpCwQ3wb9/JsTQKgtqcJSf0zl6c0NrtumRMHGHYMMP08Ibq9c0ZEWkBoySksi9u8BRX5ZW" +
			       "27UvIaQfVdy/Fy6QvRSeBli+xHTrN6jnH7JuE3lJjoIOEMQ0eCLlYPjORY9s+5k5HsqlYDc73"+
			       "/76+ZQBgi1Tf42I0hau5VkkuCOP8gqrhtg75T7NEqcicgd8mE59IX5VRGsLz91XbNyY6C9iseQ"+
			       "Ey5ENaHtMXX0dTTs8d/VFESCY28C8xCw2l/l0kuCwaLd6pmlgOfr4cJtDJp4vB6q80hR1CHnsYr"+
			       "LTbjuXr2IC2U5XdzSAoO1ER32Y3Te4gmvSV+LCmTF+GaMcgIfeAudZHT+V7uaZxPLdKSuDf6KVU"+
			       "yXa1KBsq9Im7e0E0qg9unizxWgHox1bQU8iHjS1L6EFLGWbO4lcEQbipX+Nj6l1MAZCJ26yblUCwMhLTJPIIhH+BG2Ii3g==";
		}
    }
    
    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded, obfuscated public key.
     */
    public static PublicKey decodePublicKey(String s) 
    {  
        try 
        {
            // Decoding has three stages: Base64 decode, XOR each byte with twice its index, then
            // decrypt with AesCipherHelper into a Base64 string. Example: the byte at index 3 is
            // XORed with 6; the cast keeps only the low 8 bits, so index 200 uses 400 & 0xFF =
            // 144.
            byte[] decodedKey = Base64.decode(s, Base64.DEFAULT);        
            byte[] mangledKey = new byte[decodedKey.length];
            for (int i = 0; i < decodedKey.length; ++i)
            {
                mangledKey[i] = (byte)(decodedKey[i] ^ (i*2));
            }
            
            AesCipherHelper cipher = new AesCipherHelper("KEY_OBFUSCATION_SECRET_PLACEHOLDER");
            String decryptedKeyString = cipher.decryptToString(mangledKey);
            // The decrypted string must be Base64 of an X.509 encoded RSA key; otherwise
            // generatePublic throws InvalidKeySpecException.
            decodedKey = Base64.decode(decryptedKeyString, Base64.DEFAULT);
            
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));        
        }
        catch (NoSuchAlgorithmException e) 
        {
            // A missing RSA provider is treated as fatal, and a malformed key becomes
            // IllegalArgumentException. Other unchecked exceptions, such as Base64.decode failing
            // on bad input, also pass through.
            throw new RuntimeException(e);
        }
        catch (InvalidKeySpecException e)
        {
            Logger.error("WebrootSecurity", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    } 
    
    /**
     * Verifies that the signature from the server matches the computed signature on the data.  Returns true if the data is
     * correctly signed.
     * 
     * @param publicKey public key associated with the developer account
     * @param signedData signed data from server
     * @param signature server signature
     * @return true if the data and signature match
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) 
    {
        try 
        {
            // Signs over signedData.getBytes(), which uses the platform default charset, so the
            // signer must have used the same bytes.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            
            // The signature arrives as Base64; a malformed string makes Base64.decode throw
            // IllegalArgumentException, which the general handler below turns into false.
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) 
            {
                Logger.error("WebrootSecurity", "Signature verification failed.");
                return false;
            }

            return true;
        } 
        catch (NoSuchAlgorithmException e) 
        {
            Logger.error("WebrootSecurity", "NoSuchAlgorithmException.");
        }
        catch (InvalidKeyException e) 
        {
            Logger.error("WebrootSecurity", "Invalid key specification.");
        }
        catch (SignatureException e) 
        {
            Logger.error("WebrootSecurity", "Signature exception.");
        }
        catch (Exception e)
        {
            Logger.error("WebrootSecurity", "Signature verification failed.", e);
        }
        
        // Reached only after an exception, so every failure yields false instead of throwing.
        return false;
    }    
    
}
