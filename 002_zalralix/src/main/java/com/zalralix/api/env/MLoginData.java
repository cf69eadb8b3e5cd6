/*
 * Models the outcome of a login and builds it from one of two sources: a tab- or line-separated
 * reply read by parse, or an already parsed MCRLoginInfo handed to parseNormal or parseAnalyzer.
 * Every path first reads a numeric return code. Codes other than success and password-expired end
 * in a LoginFailedException that carries the code and message. parse picks one of the four nested
 * final subclasses, by whether the password expired and whether a user name was passed in. The
 * shared fields hold user name, client id, ticket, ping interval and return code, and clientId,
 * clientTicket and loggedIn stay mutable after construction.
 */
package com.zalralix.api.env;

import com.zalralix.util.MInternalError;
import com.zalralix.util.MParserException;
import com.zalralix.util.MParserReader;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

public abstract class MLoginData {
	
    /**
     * Valid return codes span minErrCode..maxErrCode, that is 0 to 10; both parse and the
     * exception constructor range-check against these bounds.
     */
    public static final int minErrCode     		= 0;
	public static final int VU_NoError     		= 0;
	public static final int VU_NoUser      		= 1;
	public static final int VU_UserNotActivated	= 2;
	public static final int VU_UserExpired	= 3;
	public static final int VU_InvalidPassword	= 4;
	public static final int VU_PasswordExpired	= 5;
	public static final int VU_AccessBlocked	= 6;
	public static final int VU_TooManyUsers		= 7;
	public static final int VU_SSODenied		= 8;    
	public static final int VU_TimedOut			= 9; 
	public static final int VU_AccessDenied		= 10; 
	public static final int maxErrCode    		= 10;

	public static class LoginFailedException extends Exception {
		public final int errCode;
		/**
		 * Rejects codes outside 0..10 and the success code 0 by throwing the unchecked
		 * MInternalError, so the exception can only exist for a real failure code; the message has
		 * already gone to super before the check runs.
		 */
		public LoginFailedException(int errCode, String errMsg){
			super(errMsg);
			if (errCode<minErrCode || errCode>maxErrCode || errCode==VU_NoError){
				throw new MInternalError( "Unexpected error code: "+errCode );
			}
			this.errCode=errCode;
		}
	}
	
    /**
     * Returns true if the password is expired (return code is <code>VU_PasswordExpired</code>).
     */
	public boolean isPasswordExpired(){
		return returnCode==VU_PasswordExpired;
	}
	
	// non-null for PasswordExpired
	public String getMsg(){
		return null;
	}
    
	public String getClientId(){
		return clientId;
	}
	
	public void setClientId(String clientId){
		this.clientId = clientId;
	}
	
	
	public String getClientTicket() { return clientTicket; }   
	
	
	public void setClientTicket(String clientTicket) { this.clientTicket = clientTicket; }

	
    public boolean isServerLogoutNeeded(){
    	return true;
    }

	/**
     * Indicates if the object represents a logout.
     */
	public boolean isLoggedOff(){
		return false;
	}

	public final String userName;
	
	public final int returnCode;

	public String clientId;
	
	public String clientTicket;

	/**
	 * loggedIn starts false in both constructors; parseNormal is the only shown path that sets it
	 * to true.
	 */
	public boolean loggedIn;
	/**
	 * parse requires this to be at least 1, while parseNormal and parseAnalyzer convert it without
	 * a range check.
	 */
	public final int pingInterval;
	
	MLoginData(String userName,String clientId, int pingInterval, int returnCode ){
		this.userName      = userName;
		this.clientId      = clientId;
		this.pingInterval  = pingInterval;
		this.returnCode    = returnCode;
		// All four nested subclasses use this constructor, so they start with a null ticket;
		// parseNormal sets it afterwards through setClientTicket.
		clientTicket = null;

		loggedIn           = false;
	}
	
	MLoginData(String userName,String clientId, String clientTicket, int pingInterval, int returnCode ){
		this.userName      = userName;
		this.clientId      = clientId;
		this.clientTicket = clientTicket;
		this.pingInterval  = pingInterval;
		this.returnCode    = returnCode;

		loggedIn           = false;
	}

	
	
	public
	static interface PasswordExpired {
		public String getMsg();
	}

	public static final class StdLoginOK extends MLoginData {
		StdLoginOK( String userName, String clientId, int pingInterval ){
			super( userName, clientId, pingInterval, VU_NoError );
		}
	}

	public static final class StdLoginPasswordExpired extends MLoginData implements PasswordExpired {
		private final String msg;
		@Override
		public String getMsg(){
			return msg;
		}
		StdLoginPasswordExpired( String userName, String clientId, int pingInterval, String msg ){
			super( userName, clientId, pingInterval, VU_PasswordExpired );
			this.msg = msg;
		}
	}
	
	public
	static interface SingleLogin {
		public String getSingleLoginUsername();
	}
	
	public static final class SingleLoginOK extends MLoginData implements SingleLogin  {
		private final String singleLoginUsername;
		@Override
		public String getSingleLoginUsername(){
			return singleLoginUsername;
		}
		SingleLoginOK( String singleLoginUsername, String clientId, int pingInterval ){
			super( singleLoginUsername, clientId, pingInterval, VU_NoError );
			// The name is stored twice: as the base userName and in its own field for the
			// SingleLogin interface.
			this.singleLoginUsername = singleLoginUsername;
		}
	}

	public static final class SingleLoginPasswordExpired extends MLoginData implements SingleLogin, PasswordExpired {
		private final String msg;
		@Override
		public String getMsg(){
			return msg;
		}
		private final String singleLoginUsername;
		@Override
		public String getSingleLoginUsername(){
			return singleLoginUsername;
		}
		SingleLoginPasswordExpired( String singleLoginUsername, String clientId, int pingInterval, String msg ){
			super( singleLoginUsername, clientId, pingInterval, VU_PasswordExpired );
			this.msg = msg;
			this.singleLoginUsername = singleLoginUsername;
		}
	}


	/**
	 * Reads fields in a fixed order: the return code, then either a failure message that is
	 * thrown, or client id, ping interval, a user name only when userNameIn is null, and an
	 * expiration message only for code 5. For example "0\tC1\t60" with userNameIn "u1" gives
	 * StdLoginOK("u1","C1",60); with a null userNameIn the same reply needs a fourth field and
	 * yields SingleLoginOK.
	 */
	public static MLoginData parse( Reader input, String userNameIn ) throws IOException, MParserException, LoginFailedException {
		boolean singleLogin = (userNameIn==null);
		MParserReader in = new MParserReader( input );
		StreamTokenizer t = new StreamTokenizer(in);
		// After resetSyntax and wordChars, every byte except tab, LF and CR is a word character,
		// so spaces stay inside a token and a message such as "Wrong password" is read as one
		// field.
		t.resetSyntax();
		t.wordChars( 0, 0xff );
		t.whitespaceChars((int)'\t',(int)'\t');
		t.whitespaceChars((int)'\n',(int)'\n');
		t.whitespaceChars((int)'\r',(int)'\r');
		t.eolIsSignificant(false);

		String errorCodeString = nextWordToken( t, in );
		if( errorCodeString==null ){
			throw eofError(t,"login return code", in);
		}
		int errorCode;
		try {
			errorCode = Integer.parseInt(errorCodeString);
		} catch( NumberFormatException e ){
			throw parseError( t, "Expected login return code; not a number: '"+errorCodeString+"'.", in );
		}
		// The range check runs before the failure branch, so a code such as 12 becomes an
		// MParserException instead of reaching the LoginFailedException constructor.
		if( errorCode<minErrCode || errorCode>maxErrCode ){
			throw parseError( t, "Login return code "+errorCode+" not in range ["+minErrCode+".."+maxErrCode+"].", in );
		}
		// For example code 4 followed by a message token throws LoginFailedException(4, message)
		// without reading any further fields.
		if( errorCode!=VU_NoError && errorCode!=VU_PasswordExpired ){
			String errMsg = nextWordToken( t, in );
			if( errMsg==null ){
				throw eofError(t,"message", in);
			}
			throw new LoginFailedException( errorCode, errMsg );
		}
		String clientId = nextWordToken(t, in);
		if( clientId==null ){
			throw eofError(t,"client-id", in);
		}
		final String pingIntervalString = nextWordToken(t, in);
		if( pingIntervalString==null ){
			throw eofError(t,"ping interval", in);
		}
		int intPingInterval;
		try {
			intPingInterval = Integer.parseInt(pingIntervalString);
		} catch( NumberFormatException e ){
			throw parseError( t, "Expected ping interval; not a number: '"+pingIntervalString+"'.", in );
		}
		// Zero or negative intervals are rejected.
		if( intPingInterval<1 ){
			throw parseError( t, "Invalid ping interval: "+intPingInterval+".", in );
		}
		String userName = null;
		if (singleLogin){
			userName = nextWordToken(t, in);
			if( userName==null ){
				throw eofError(t,"single login user name", in);
			}
		}
		// The single-login name is read before the expiration message, so code 5 with a null
		// userNameIn expects five fields in all.
		if( errorCode==VU_PasswordExpired ){
			// PasswordExpired !
			final String pwdExpirationMessage = nextWordToken(t, in);
			if( pwdExpirationMessage==null ){
				throw eofError(t,"message", in);
			}
			if (singleLogin){
				return new SingleLoginPasswordExpired( userName, clientId, intPingInterval, pwdExpirationMessage );
			}
			return new StdLoginPasswordExpired( userNameIn, clientId, intPingInterval, pwdExpirationMessage );
		}
		if (singleLogin){
			return new SingleLoginOK(userName, clientId, intPingInterval);
		}
		return new StdLoginOK(userNameIn, clientId, intPingInterval);
	}
	
	public static MLoginData parseNormal( MCRLoginInfo in ) throws LoginFailedException{
		// Integer.parseInt throws an unchecked NumberFormatException when LoginResult is not a
		// number, and a result outside 0..10 such as 11 reaches the exception constructor and
		// surfaces as MInternalError.
		final int errorCode = Integer.parseInt(in.getLoginResult());
		if( errorCode!=VU_NoError && errorCode!=VU_PasswordExpired ){
			throw new LoginFailedException( errorCode, in.getMessage() );
		}
		final String clientId = in.getClientId();
		final int intPingInterval = Integer.parseInt(in.getPingInterval());
		final MLoginData stdLoginResult;
		if( errorCode==VU_NoError ){
			stdLoginResult = new StdLoginOK( in.getUserName(), clientId, intPingInterval );
		} else {
			stdLoginResult = new StdLoginPasswordExpired( in.getUserName(), clientId, intPingInterval, in.getMessage() );
		}
		// Unlike parse, this path copies the ticket and marks the result as logged in.
		stdLoginResult.setClientTicket(in.getClientTicket());
		stdLoginResult.loggedIn=true;
		return stdLoginResult;
	}

	public static MLoginData parseAnalyzer( MCRLoginInfo in ) throws LoginFailedException{
		final int errorCode = Integer.parseInt(in.getLoginResult());
		// Stricter than parseNormal: password expired (5) is thrown as a failure too, so only code
		// 0 produces login data.
		if( errorCode!=VU_NoError ){
			throw new LoginFailedException( errorCode, in.getMessage() );
		}
		return new MAnalyzerLoginData(in.getUserName(), in.getClientId(), in.getClientTicket(), Integer.parseInt(in.getPingInterval()));
	}

	/**
     * Extracts the next token.
     * @param in Stream to be read.
     * @return The token or null if the end of file is reached.
     */
    private static String nextWordToken( StreamTokenizer in, MParserReader r ) throws IOException, MParserException {
        // Returns null only at end of input, which each caller turns into an eofError naming the
        // field it expected.
        int token = in.nextToken();
        
        if( token==StreamTokenizer.TT_WORD ){
            return in.sval;
        } else if( token==StreamTokenizer.TT_EOF ){
            return null;
        }
        throw parseError( in, "invalid token", r );
    }
    
    private static MParserException eofError( StreamTokenizer in, String expected, MParserReader r ){
    	 return parseError( in, "Premature end-of-file; expected "+expected+".", r );
    }
    
    /**
     * The message carries the tokenizer's current line number, followed by whatever getLastLines
     * returns for that line.
     */
    private static MParserException parseError( StreamTokenizer in, String msg, MParserReader r ){
       return new MParserException( "Invalid syntax in line "+in.lineno()+" of login return data:\n"+msg+r.getLastLines(in.lineno()) );
    }
}
