package com.pelsara.snap.cws;

import android.util.Log;

import java.io.StringReader;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Static string helpers. None of them throw: failures are logged and a fallback value is returned.
 */
public class StringOperations
{
    /*Returns true if the string has a length of more than 0. Return false if the string is null or empty*/
    public final static boolean isValidString(String s)
    {
        if (s == null || s.length() <= 0)
        {
            return false;
        }

        return true;
    }

    /*Creates an MD5 hash of the String that is passed in*/
    public final static String md5Hash(String s)
    {
        // Returns 32 lowercase hex characters, or "" if hashing fails, including when s is null.
        // The bytes come from the platform default charset.
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte md5Bytes[] = digest.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte b : md5Bytes)
            {
                // Masking with 0xFF maps negative bytes to 0-255. The loop pads to two digits,
                // e.g. 0x0A gives "0a".
                String val = Integer.toHexString(0xFF & b);
                while (val.length() < 2)
                {
                    val = "0" + val;
                }
                hexString.append(val);
            }
            return hexString.toString();

        } catch (Exception e)
        {
            Log.e("StringOperations", e.toString());
        }
        return "";
    }

    /**
     * Returns null when the text cannot be parsed, and the whole input is written to the log in
     * that case.
     */
    public static Document toXml(String xmlString) {

        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        Document xmldoc = null;

        try{
            factory = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations so no external entities get resolved
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception e) {
                // the platform parser does not support this feature
            }
            builder = factory.newDocumentBuilder();
            xmldoc = builder.parse(new InputSource(new StringReader(xmlString)));
        }catch(Exception e){
            Log.e("StringOperations","error parsing " + xmlString,e);
        }

        return xmldoc;
    }

}
