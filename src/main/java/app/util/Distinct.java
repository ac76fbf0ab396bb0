/*
 * Builds a stateful stream filter that passes only the first element for each key, because Set.add
 * returns false for a key it already holds.
 */
package app.util;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class Distinct {

    public static <T> Predicate<T> distinctBy(Function<? super T, ?> keyExtractor) {
        Set<Object> seen = new HashSet<>();
        return t -> addIfNew(seen, keyExtractor, t);
    }

    private static <T> boolean addIfNew(Set<Object> keys, Function<? super T, ?> keyExtractor, T objectToAdd) {
        return keys.add(keyExtractor.apply(objectToAdd));
    }

}
