/*
 * Stand-in for the outside utility library (com.hp.systinet.lang): two values held together.
 */
package com.hp.systinet.lang;

public class Pair<F, S> {

    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
