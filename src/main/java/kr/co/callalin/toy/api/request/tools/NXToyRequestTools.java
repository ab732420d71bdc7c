/*
 * Holds the four collaborators a request needs (network access, platform info, crypt and result
 * maker) and hands back the same instances through getters. The constructor is package-private, so
 * code in other packages gets an instance only through Builder, whose build method refuses to
 * create one until all four parts are set. Nothing can be swapped after construction because there
 * are no setters on the holder itself.
 */
package kr.co.callalin.toy.api.request.tools;

import kr.co.callalin.toy.api.request.tools.crypt.NXToyCrypt;
import kr.co.callalin.toy.api.request.tools.net.NXToyNetwork;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.request.tools.result.NXToyResultMaker;
import lombok.SneakyThrows;

public class NXToyRequestTools {

    private NXToyNetwork network;
    private NXToyPlatformInfo platformInfo;
    private NXToyCrypt crypt;
    private NXToyResultMaker resultMaker;

    /**
     * Package-private, so other packages cannot skip the null checks in Builder.build.
     */
    NXToyRequestTools(NXToyNetwork network, NXToyPlatformInfo platformInfo, NXToyCrypt crypt, NXToyResultMaker resultMaker){
        this.network = network;
        this.platformInfo = platformInfo;
        this.crypt = crypt;
        this.resultMaker = resultMaker;
    }

    public NXToyPlatformInfo getPlatformInfo(){
        return platformInfo;
    }

    public NXToyNetwork getNetwork(){
        return network;
    }

    public NXToyCrypt getCrypt(){
        return crypt;
    }

    public NXToyResultMaker getResultMaker(){
        return resultMaker;
    }

    /**
     * Each setter returns the builder for chaining; setting a part twice keeps the last value, and
     * nothing is checked until build.
     */
    public static class Builder {

        private NXToyNetwork network;
        private NXToyPlatformInfo platformInfo;
        private NXToyCrypt crypt;
        private NXToyResultMaker resultMaker;

        public Builder setNetwork(NXToyNetwork network){
            this.network = network;
            return this;
        }

        public Builder setPlatformInfo(NXToyPlatformInfo platformInfo){
            this.platformInfo = platformInfo;
            return this;
        }

        public Builder setCrypt(NXToyCrypt crypt){
            this.crypt = crypt;
            return this;
        }

        public Builder setResultMaker(NXToyResultMaker resultMaker){
            this.resultMaker = resultMaker;
            return this;

        }

        // Every part is required; a missing one is thrown unchecked.
        @SneakyThrows
        public NXToyRequestTools build() {
            // Checked in this order, so when several parts are missing the message names only the
            // first; missing crypt and resultMaker reports "need NXToyCrypt".
            if (network == null)
                throw new Exception("need NXToyNetwork");
            else if (platformInfo == null)
                throw new Exception("need NXToyPlatformInfo");
            else if (crypt == null)
                throw new Exception("need NXToyCrypt");
            else if (resultMaker == null)
                throw new Exception("need NXToyResultMaker");

            // The builder keeps its parts, so a second build call returns a new holder that shares
            // the same four instances.
            return new NXToyRequestTools(network, platformInfo, crypt, resultMaker);
        }
    }
}
