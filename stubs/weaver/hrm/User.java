package weaver.hrm;

/**
 * Stand-in for the host platform's logged-in user; the project's code only passes it on.
 */
public class User {
}
