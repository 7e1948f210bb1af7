/*
 * Stand-in for a pair of earbuds (test scope): one group of RACE commands the earbuds answer.
 * RaceEarbuds installs each module in its constructor and offers every command frame to them in
 * turn until one handles it.
 */
package standin;

public interface RaceModule {
    /**
     * @param type    frame type (0x5A command that needs a response, 0x5C command without one)
     * @param raceId  RACE id
     * @param payload the bytes after the id
     * @return true when this module answered (or deliberately ignored) the command
     */
    boolean handle(RaceEarbuds ears, int type, int raceId, byte[] payload);
}
