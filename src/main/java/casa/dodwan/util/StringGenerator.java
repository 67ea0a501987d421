package casa.dodwan.util;

/**
 * A <code>StringGenerator</code> is used to generate a sequence of string based on a seed.
 * Every String is globally to the JVM unique. One StringGenetor is able to generate a sequence of
 * Strings unique based on their seed. It is important to set the seed of a StringGenerator to
 * a value which version to the next, such that different sequences have different elements
 */
public class StringGenerator
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- constants of the class ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    final static long base_ = 1100437317511L;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the class --------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    protected static StringGenerator generator_;

    // initialize generator_
    static
    {
        generator_ = null;
    }

    public static synchronized StringGenerator getGenerator()
    {
        if (generator_ == null)
        {
            generator_ = new StringGenerator();
        }

        return generator_;
    }

    public static void setSeed(String seed)
    {
        generator_ = new StringGenerator(seed);
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private int counter_;
    private String seed_;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- constructors and instance management ---------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public StringGenerator()
    {
        this(String.valueOf(System.currentTimeMillis() - base_));
    }

    public StringGenerator(String seed)
    {
        counter_ = 0;
        seed_ = seed;
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods/properties --------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public synchronized String newString()
    {
        String result = seed_ + counter_;
        counter_++;
        return result;
    }

    public void setGenerator(StringGenerator generator)
    {
        generator_ = generator;
    }

}
