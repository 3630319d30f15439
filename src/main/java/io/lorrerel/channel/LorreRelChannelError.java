package io.lorrerel.channel;

/**
 * Integer error codes for channel authentication. Callers compare against these values, so
 * existing numbers should not be reassigned.
 */
public class LorreRelChannelError {

	// different channel login : 인증된 채널에 연결이 되지 않아 발생된  에러
	static public final int CODE_AUTH_CHANNEL_IS_NOT_LOGIN = 2000;

	// different channel login : Lorrerel 설정된 채널 타입에 대한 연결모듈이 등록되지 않아 발생된 에러 
	static public final int CODE_AUTH_CHANNEL_IS_NOT_SETTING = 2001;

	// different channel login : 보유하고 있는 채널 로그아웃 lolgout 처리 시 발생하는 에러  
	static public final int CODE_AUTH_CHANNEL_LOGOUT_FAIL = 2002;

	//different channel login : 그 외 알수 없는 에러 
	static public final int CODE_AUTH_CHANNEL_UNKNOWN_ERROR= 2003;

	/**
	 * Codes 2004 to 2007 cover account linking and unlinking and local user failures. 2010 is for
	 * achievements.
	 */
	static public final int CODE_AUTH_LINKING_ONLY_GUEST = 2004;

	static public final int CODE_AUTH_UNLINKING_ONLY_SOCIAL = 2005;

	static public final int CODE_AUTH_UNLINKING_INVALID_CHANNELTYPE = 2006;

	static public final int CODE_AUTH_LOCALUSER_UNKNOWN_ERROR = 2007;

	static public final int CODE_AUTH_ACHEIVEMENT_ERROR = 2010;
}
