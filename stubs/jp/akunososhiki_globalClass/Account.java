package jp.akunososhiki_globalClass;

/** Stand-in for the game service sign-in: this build has no sign-in service, so never signed in. */
public class Account {
	public boolean signedIn;
}
