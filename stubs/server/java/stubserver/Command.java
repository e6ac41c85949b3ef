// Part of the stand-in for the app's backend (stubs/server, see KaraokeServer): the annotation that
// names the command URI a method of a command class answers.
package stubserver;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a command class (Commands, UserCommands, ...) as the handler of the command
 * URI given, e.g. "user/login" (the part after /mobile-api/).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command
{
	String value();
}
