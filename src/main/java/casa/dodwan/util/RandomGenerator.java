package casa.dodwan.util;

import java.util.Random;

/**
 * One random generator shared by the whole node.
 */
public class RandomGenerator
{

    private static Random random_ = new Random();

    public static Random getRandom()
    {
        return random_;
    }

}
