/*
 * Carries the fields of a card transaction response, filled through setters and turned into JSON
 * by toJson. Only the token id and the message can be read back.
 */
package com.lanromex.petition.models;

import com.lanromex.petition.utils.JsonParser;

public class ingenicoResponse implements Json {

    
    String Message;
   
    String tokenResponseCode;
    /**
     * Stays 0 until setStatus is called.
     */
    int Status; 
    String cardExpiration;
    String cardType;
    String cardholderName;
    String cardnumberMasked;
    String clientTransactionId;
    String responseCode;
    String tokenId;
    String transactionAmount;
    String transactionId;
    String transactionTimestamp;
    String transactionType;
    /**
     * Instance field filled by setXmlResponse2, separate from the static xmlResponse.
     */
    String xmlResponse2;
    
    /**
     * Static, so one value is shared by every instance and is set through the static setter rather
     * than on a particular response.
     */
    static String xmlResponse;
    public void setCardholdername(String Name)
    {
    	cardholderName = Name;
    }
    public void setTransactionId(String transid)
    {
    	transactionId = transid;
    }
    public void setTransactionTimestamp(String transactiontime)
    {
    	transactionTimestamp = transactiontime;
    }
    public void setXmlResponse2(String data)
    {
    	xmlResponse2 = data;
    }
    public static void setXmlResponse(String data)
    {
    	xmlResponse = data;
    }
    public void setClientTransactionId(String clienttransid)
    {
    	clientTransactionId = clienttransid;
    }
    public void setResponseCode(String code)
    {
    	responseCode = code;
    }
    public void setCardtype(String card_type)
    {
    	cardType = card_type;
    }
    public void setStatus(int stats)
    {
    	Status = stats;
    	
    }
    public void setCardExpiration(String date)
    {
    	cardExpiration = date;
    }
   
    public void setTransactionType(String transtype)
    {
    	transactionType = transtype;
    }
   
    public void setCardnumberMasked(String number)
    {
    	cardnumberMasked =number;
    }
    
    public void setTransactionAmount(String amount)
    {
    	transactionAmount = amount;
    }
    public void setTokenId(String token_id)
    {
    	tokenId = token_id;
    	
    }
   public String getTokenId()
   {
	   return tokenId;
	   
   }
  
    
    public void setTokenResponseCode(String Response)
    {
    	tokenResponseCode = Response;
    }
    public void setMessage(String msg)
    {
    	Message = msg;
    }
    public String getMessage()
    {
    	return Message;
    	
    }
	@Override
	public String toJson() {
		return JsonParser.getParser().jsonify(this);
	}
}
