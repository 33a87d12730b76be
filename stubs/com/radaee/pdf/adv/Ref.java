// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.pdf.adv;

/**
 * A reference to an indirect PDF object ("12 0 R").
 */
public class Ref {
    public final int num;
    public final int gen;

    public Ref(int num, int gen) {
        this.num = num;
        this.gen = gen;
    }

    @Override
    public String toString() {
        return num + " " + gen + " R";
    }
}
