/*
 * Parses the "Vendor|PlayerId|OptOutFlag" string from OfferWall.initOfferWallAsync into three
 * final fields, rejecting too few fields or an unknown vendor with ParseException.
 */
package com.evdero.choices.OfferWall;

import java.text.ParseException;

public class OfferWallParams {

    public final String playerId;
    public final boolean optedOutOfGDPR;
    public final String offerWallVendor;

    public OfferWallParams(String params) throws ParseException {

        // The pipe is escaped because split takes a regex; trailing empty fields are dropped, so
        // "V|P|" yields two parts and fails the count check.
        String[] split = params.split( "\\|" );

        // Param Order: "OfferWallVendor|PlayerId|DidOptOutOfGDPR"
        if( split.length < 3 ){
            throw new ParseException("Incorrect parameter count.", split.length);
        }

        this.playerId = split[ 1 ];

        split = params.split( "\\|" );
        if( split.length < 3 ){
            throw new ParseException("Incorrect parameter count.", split.length);
        }

        else if( split[0].compareTo("DIGITAL_TURBINE") == 0){
            this.offerWallVendor = split[ 0 ];
        }

        else {
            throw new ParseException( "Unknown vendor string.", 0 );
        }

        split = params.split( "\\|" );
        if( split.length < 3 ){
            throw new ParseException("Incorrect parameter count.", split.length);
        }

        // Only the exact uppercase "TRUE" means opted out; "true" or "1" read as false.
        this.optedOutOfGDPR = "TRUE".equals(split[2]);
    }

    public boolean getDidOptOutOfGDPR() {
        return this.optedOutOfGDPR;
    }

    public String getOfferWallVendor() {
        return this.offerWallVendor;
    }

    public String getPlayerId() {
        return this.playerId;
    }
}
