package org.cyvevan;

/**
 * Interface representing a generic field converter.
 * 
 * @param <I> the input class
 * @param <O> the output class
 */
public interface Converter<I, O> {

    /**
     * Method to convert a field value from the input to the output class.
     * 
     * @param value the input object
     * @return the output object
     */
    O convert(final I value);
    
}
