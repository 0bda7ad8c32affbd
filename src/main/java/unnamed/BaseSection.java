package unnamed;

/**
 * The base of a leaderboard section such as Category.
 */
public abstract class BaseSection {
}
