/*
 * Stand-in for the Flurry AppCircle SDK (com.flurry.android, obfuscated name "h" = offer). A
 * plain stand-in written from the app's calls (AdFreeOffers, OffersActivity,
 * OfferClickListener); not the vendor's code.
 */
package com.flurry.android;

/**
 * One offer of the offer wall. The stand-in's wall never has offers, so none is made outside
 * this package.
 */
public final class h {

    private final long id;
    private final String name;
    private final String description;
    private final int priceCents;
    private final a_2 image;

    h(final long id, final String name, final String description, final int priceCents, final a_2 image) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.priceCents = priceCents;
        this.image = image;
    }

    /**
     * @return the offer id
     */
    public long a() {
        return id;
    }

    /**
     * @return the offer's name
     */
    public String b() {
        return name;
    }

    /**
     * @return the offer's description
     */
    public String c() {
        return description;
    }

    /**
     * @return the price in cents; 0 for a free offer
     */
    public int d() {
        return priceCents;
    }

    /**
     * @return the offer's image
     */
    public a_2 e() {
        return image;
    }

    @Override
    public String toString() {
        return "offer " + id + " '" + name + "' (" + priceCents + " cents)";
    }
}
