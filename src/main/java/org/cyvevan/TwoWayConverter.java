package org.cyvevan;

/**
 * An interface representing a converter that can convert the value back from the output class to the input class.
 * 
 * @param <I> the input class
 * @param <O> the output class
 */
public interface TwoWayConverter<I, O> extends Converter<I, O> {

    /**
     * Method to convert back from the output class to the input class.
     * 
     * @param object the object to convert back
     * @return the input object
     */
    I convertBack(final O object);
    
}
