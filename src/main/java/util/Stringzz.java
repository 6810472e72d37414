/*
 * Checks whether a whole string matches a regular expression.
 */
package util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Stringzz 
{

	public static boolean isTrue(String info, String regex)
	{
		// The pattern is compiled on every call, and an invalid regex throws
		// PatternSyntaxException.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(info);
		// matches needs the entire string to match: "123" against "\\d+" is true, "a123" is false.
		return m.matches();
	}

}
