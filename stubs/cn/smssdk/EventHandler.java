/*
 * Stand-in for the Mob SMSSDK's EventHandler (no registry serves that SDK, and SMS verification is
 * a sign-in service that is not rebuilt here): the callback that RegisterPage answers.
 */
package cn.smssdk;

public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}
