// Stand-in for the outside ConvenientBanner library (not served by Maven Central): makes one page holder each call.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
