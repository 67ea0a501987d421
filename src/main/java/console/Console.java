package console;

import casa.consensus.consensusImpl.ConsensusFactory;

import java.io.BufferedReader;
import java.io.PrintStream;

public class Console extends casa.dodwan.util.Console {
    /**
     * One factory per console, so every command acts on the state kept by this same instance.
     */
    ConsensusFactory factory = new ConsensusFactory();
    public Console() {
    }
    public void help( String offset, PrintStream out) {
        out.println( "JavaSpaces command set:\n" +
                offset + "[n]ode \n" +
                offset + "[s]ession\n" +
                offset + "[p]articipant list\n" +
                offset + "[l]ist my sessions\n" +
                offset + "[v]ote\n" +
                offset + "[r]eset\n");
    }
    /**
     * **************************************************************************
     * Passes the quit permission on to the base console.
     * @param allowed truth value regarding whether quit is allowed
     ****************************************************************************
     */
    @Override
    public void quitAllowed( final boolean allowed) {
        super.quitAllowed( allowed);
    }

    /**
     * **************************************************************************
     * Command parsing.<br>
     * Ex:<br>
     * n = create new node<br>
     * s = start session<br>
     * p = show participant list<br>
     * l = show my sessions<br>
     * v = show my sessions and vote<br>
     * r = reset<br>
     * test = start the factory
     *
     * @param arguments the command
     * @param in the input reader
     * @param out the output stream
     ****************************************************************************
     */
    public void processCommand( String[] arguments, BufferedReader in, PrintStream out) {
        boolean ok = false;
        if( ( arguments.length < 1)) {
            ok = true;
            help( "  ", out);
            return;
        }
        // Only the first character is checked, so any word starting with "n" (such as "node" or
        // "nx") creates a node; the same holds for the other one-letter commands below.
        if( arguments[ 0].startsWith( "n")) {
            ok = true;
            factory.createConsensusNode(arguments, in, out);
            return;
        }
        if( arguments[ 0].startsWith( "l")) {
            ok = true;
            factory.listSessions(arguments, in, out);
            return;
        }
        if( arguments[ 0].startsWith( "v")) {
            ok = true;
            // Sessions are listed before voting starts, so the user sees them first.
            factory.listSessions(arguments, in, out);
            factory.voting(arguments, in, out);
            return;
        }
        if( arguments[ 0].startsWith( "p")) {
            ok = true;
            factory.listParticipantList(arguments, in, out);
            return;
        }
        if( arguments[ 0].startsWith( "s")) {
            ok = true;
            factory.startSession(arguments, in, out);
            return;
        }
        if( arguments[ 0].startsWith( "r")) {
            ok = true;
            // Reset is the only factory call here that gets no input reader.
            factory.reset(arguments, out);
            return;
        }
        // Matched in full because no earlier branch takes a leading "t"; other words starting with
        // "t" fall through to help.
        if( arguments[ 0].startsWith( "test")) {
            ok = true;
            factory.start(out);
            return;
        }
        // Unrecognised commands reprint help with a tab indent.
        if( !ok) {
            help( "\t\t", out);
            return;
        }
    }
}
