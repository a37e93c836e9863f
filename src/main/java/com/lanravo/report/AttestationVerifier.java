/*
 * Checks device integrity through the SafetyNet Attestation API and verifies signed strings
 * against an RSA public key embedded in getPublicKey. requestAttestation sends a random nonce, and
 * its success callback passes the returned JWS to parseJwsResult, which sets static flags and
 * stores a state of 0, 1 or 2 in LanravoPreferences. isAttestationValid later combines those flags
 * with the enabled and bypassed switches. Separately, verifySignature checks a signature block
 * appended to the end of a string, and verifyJws checks a JSON text carrying payload and signature
 * fields, decrypting the payload first when it is marked encrypted. All state is static and shared
 * by every caller.
 */
package com.lanravo.report;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.util.Base64Utils;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.storage.LanravoPreferences;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AttestationVerifier {

    /**
     * Text that must open the trailing signature block before verifySignature will check it.
     */
    private static final String PAYLOAD_PREFIX = "/*---SIGNATURE---";
    
    /**
     * Number of characters, counted from the end of the input, that verifySignature treats as the
     * signature block, including its prefix and the ignored suffix.
     */
    private static final int SIGNATURE_LENGTH = 370;
    
    private static final int MIN_JWS_LENGTH = 20;
    
    private static final int SIGNATURE_SUFFIX_LENGTH = 3;
    
    private static final int SIGNATURE_PREFIX_LENGTH = 18;
    
    private static final String KEY_ALGORITHM = "RSA";
    
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static final String LOG_TAG = "SecurityUtil";
    
    
    private static String lastValue;
    
    /**
     * With these defaults isAttestationValid returns false, whatever the attestation flags hold.
     */
    public static boolean enabled = false;
    
    public static boolean bypassed = true;

	/**
	 * Returns the captured "payload" field value, AES-decrypted into UTF-8 text when the input
	 * contains "encrypted":true.
	 */
	public static String extractPayload(String str) {

    	  // Parse the payload from the JWS string.
    	  Pattern pattern = Pattern.compile("\"payload\":\"([^\"]+)\"");
    	  Matcher match = pattern.matcher(str);
    	  match.find();
    	  String encrypted = match.group(1);

    	  // Only decrypt if necessary.
    	  pattern = Pattern.compile("\"encrypted\":true", 0);
    	  match = pattern.matcher(str);
    	  // The marker is matched anywhere in the input, not only next to the payload field.
    	  if (match.find()) {

    	    try {
    	      // Build the key material and the cryptography objects.
    	      final byte[] initVector = "IV_PLACEHOLDER__".getBytes("UTF-8");
    	      final IvParameterSpec iv = new IvParameterSpec(initVector);
    	      final byte[] key = "KEY_PLACEHOLDER_".getBytes("UTF-8");
    	      final SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
    	      final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    	      cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
      	      // The captured text is decoded as standard Base64 (flags 0); any of the listed
      	      // crypto or encoding failures returns an empty string rather than the ciphertext.
      	      final byte[] dec = cipher.doFinal(Base64.decode(encrypted.getBytes(), 0));
      	      return new String(dec, "UTF-8");
        	} catch(InvalidKeyException
                    | NoSuchAlgorithmException
                    | InvalidAlgorithmParameterException
                    | NoSuchPaddingException
                    | UnsupportedEncodingException
                    | BadPaddingException
                    | IllegalBlockSizeException e) {
    		        e.printStackTrace();
    		        return "";
                }
    	  }

    	  if(encrypted == null) {
    		  encrypted = "";
    	  }
    	  
    	  return encrypted;
    	}
    
    
    /**
     * Inputs shorter than 20 characters are never treated as encrypted; longer ones are encrypted
     * if the literal "encrypted":true appears anywhere in them.
     */
    public static boolean isEncrypted(String str) {
    	boolean encrypted = false;
    	if(str.length() < MIN_JWS_LENGTH) {
    		return false;
    	}
    	Pattern pattern = Pattern.compile("\"encrypted\":true");
        Matcher match = pattern.matcher(str);
        if (match.find()) {
        	encrypted = true;
    	}
    	return encrypted;
    }
    
    

    /**
     * Written by parseJwsResult from the attestation success callback and read by
     * isAttestationValid, so their values depend on whether and when a response has arrived.
     */
    public static boolean jwsChecked = false;
    public static boolean firstAttestationFlag = false;
    public static boolean secondAttestationFlag = false;

    
    private static void parseJwsResult(String jwsResult) {
        if(jwsResult != null) {
            final String[] jwsSections = jwsResult.split("\\.");
            if(jwsSections.length > 1) {
                /*
                * decode the data section
                */
                byte[] decodedBytes = Base64Utils.decodeUrlSafe(jwsSections[1]);
                String decodedString = new String(decodedBytes, Charset.defaultCharset());

                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
                HashMap<String,Object> myMap = gson.fromJson(decodedString, type);

                // Set as soon as a body parses, even if neither key is present; a missing key
                // leaves that flag at its earlier value.
                jwsChecked = true;
                Object firstFlag = myMap.get(decodeString("32D:4x?E68C:EJ"));
                Object secondFlag = myMap.get(decodeString("4ED!C@7:=6|2E49"));
                if(firstFlag != null) {
                    // Gson reads a JSON boolean as Boolean, so this cast unboxes it.
                    firstAttestationFlag = (boolean) firstFlag;
                }
                if(secondFlag != null) {
                    secondAttestationFlag = (boolean) secondFlag;
                }
            }
        }
    }    
   
    /**
     * Rotates each printable ASCII character by 47 places within the range 33 to 126 (ROT47), so
     * applying it twice restores the input; for example 'A' (65) becomes 65 + 14 = 79, then 79 %
     * 94 + 33 = 112, which is 'p'.
     */
    public static String decodeString(final String input) {
        final StringBuilder stringBuilder = new StringBuilder();
        for(final char x: input.toCharArray()) {
            char y = x;
            // Space, control and non-ASCII characters pass through unchanged.
            if(x > 32 && x < 127) {
                y = (char) (x + 14);
                y = (char) ((y % 94) + 33);
            }
            stringBuilder.append(y);
        }
        return stringBuilder.toString();
    }
    
    
	/**
	 * Treats the last 370 characters as a signature block and checks it with SHA256withRSA over
	 * everything before that block.
	 */
	public static boolean verifySignature(String str) {

    	// max(370, 3) + 1, so at least 371 characters are required.
    	int goodLength = Math.max(SIGNATURE_LENGTH, SIGNATURE_SUFFIX_LENGTH) + 1;
    	if(str.length() < goodLength) {
    		return false;
    	}
    	int signatureLength = SIGNATURE_LENGTH;
    	int suffixLength = SIGNATURE_SUFFIX_LENGTH;
    	int prefixLength = SIGNATURE_PREFIX_LENGTH;
    	
        // For a 1000-character input the block spans indices 630 to 997, and the final 3
        // characters are not used.
        int beginIndex = str.length() - signatureLength;
        int endIndex = str.length() - suffixLength;

        String signedValue = str.substring(beginIndex, endIndex);

        // Make sure there's actual signing info there:
        if (!signedValue.startsWith(PAYLOAD_PREFIX)) {
            return false;
        }

        String unsigned = str.substring(0, beginIndex);
        // The first 18 characters of the block are skipped before the rest is decoded as Base64.
        byte[] signature = Base64.decode(signedValue.substring(prefixLength), 0);

        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(getPublicKey());
            // Bytes are taken in the platform default charset, so signer and verifier must agree
            // on the encoding.
            verifier.update(unsigned.getBytes());
            return verifier.verify(signature);
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
        	e.printStackTrace();
            return false;
        }

    }
	
	
	/**
	 * Requires at least 370 characters plus both a "payload" and a "signature" field, and returns
	 * whether the signature verifies over the payload bytes.
	 */
	public static boolean verifyJws(String str) {

		try {
	    	int goodLength = SIGNATURE_LENGTH;
	    	if(str.length() < goodLength) {
	    		return false;
	    	}
	    	String payload = "";
	    	
	    	// Parse the payload from the JWS string.
	    	Pattern pattern = Pattern.compile("\"payload\":\"([^\"]+)\"");
	        Matcher match = pattern.matcher(str);
	        if (match.find()) {
	        	payload = match.group(1);
	    	}
	        else return false;
	        
	        // When the input is marked encrypted, the signed bytes are those of the decrypted
	        // text, not the captured Base64.
	        if(isEncrypted(str)) {

	    	  payload = extractPayload(str);
	        }
	        
	        String signature = "";
	        pattern = Pattern.compile("\"signature\":\"([^\"]+)\"");
	        match = pattern.matcher(str);
	        if (match.find()) {
	        	signature = match.group(1);
	    	}
	        else return false;

	        final Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
	    	verifier.initVerify(getPublicKey());
	    	verifier.update(payload.getBytes());
	        return verifier.verify(Base64.decode(signature.getBytes(), 0));	        
    	} catch(NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
    		e.printStackTrace();
    	}
		// Reached only after one of the caught exceptions.
		return false;
    }
    
    /**
     * Builds an RSA key from the embedded Base64 X.509 SubjectPublicKeyInfo on every call; any
     * failure is printed and null is returned.
     */
    private static RSAPublicKey getPublicKey() {
        RSAPublicKey publicKey = null;
        try {
            KeyFactory kf = KeyFactory.getInstance(KEY_ALGORITHM);

            final String keyString = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3UhslzHjt2IR9/2o0zOhI1" +
                                     "VnV6yl8EAkYLWio6WeVEFPMM0WvnfT05gve3jA5zNXyIXjjDQBbnhu" +
                                     "p2LNdRiQcszSfpYxiLWC3iPmQzXn5mdE/OYOneDzrVXYYDHGin7odR" +
                                     "QyxfqzGg9+ikQKc2QQBV4JLHmROys9Yo/1AihHZXJ9XBuDX9rzoUyZ" +
                                     "YwIDyMhGq/6LrQhQ4A7OeQQXuca1BZZIOuiWw0xUTybRFWe0/iW6Yh" +
                                     "1irfcpunfIq/dRwpb7pNA6D+Sne8aAYBjOIcsmvztYPxXdEJaQ0q2P" +
                                     "vhx5tq6pJqcF+rbJ5Zly7uOasYHTOv+D+jhNUFO16XkdJ62ljwIDAQAB";

            final byte[] publicBytes = Base64.decode(keyString, 0);
            final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
            publicKey = (RSAPublicKey) kf.generatePublic(keySpec);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return publicKey;
    }

    
    /**
     * Does nothing unless Play Services reports SUCCESS, so the flags and stored state keep their
     * earlier values.
     */
    public static void requestAttestation(Context context) {
  
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            SecureRandom secRandom = new SecureRandom();
            // Sixteen random bytes from SecureRandom serve as the attestation nonce.
            byte[] nonceBytes = new byte[16];
            secRandom.nextBytes(nonceBytes);
            SafetyNet.getClient(context).attest(nonceBytes, decodeString("pxK2$JpA@8BED8G3'E!CEqJJ}J3qax8H:%`CeG\"")).addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                @Override
                public void onSuccess(SafetyNetApi.AttestationResponse result) {
                    String jwsResult = result.getJwsResult();
                    parseJwsResult(jwsResult);
                    // The second flag takes precedence: first only gives 1, second alone or both
                    // give 2, neither gives 0.
                    int state = 0;
                    if (AttestationVerifier.firstAttestationFlag) {
                        state = 1;
                    }
                    if (AttestationVerifier.secondAttestationFlag) {
                        state = 2;
                    }
                    LanravoPreferences.instance(context).setAttestationState(state);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Failures change neither the flags nor the stored state.
                    if (e instanceof ApiException) {
                        final ApiException apiException = (ApiException) e;
                    }
                }
            });
        }
    }

    /**
     * True only when enabled is true and bypassed is false, and either no body has been parsed yet
     * or both flags are true; for example, after parsing with only the first flag set it returns
     * false.
     */
    public static boolean isAttestationValid() {
        return enabled && !bypassed && (!jwsChecked || (firstAttestationFlag && secondAttestationFlag));
    }

}
