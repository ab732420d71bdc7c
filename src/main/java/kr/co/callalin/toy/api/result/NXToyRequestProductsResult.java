package kr.co.callalin.toy.api.result;

/**
 * Result of a product request; each constructor passes its arguments unchanged to NXToyResult.
 */
public class NXToyRequestProductsResult extends NXToyResult
{
    /**
     * Field initializer, so every constructor, even the empty one, yields a result set bound to
     * this object.
     */
    public NXToyRequestProductsResult$ResultSet result = new NXToyRequestProductsResult$ResultSet(this);

    public NXToyRequestProductsResult(int code, String description, String debugMsg, int debugCode) {
        super(code, description, debugMsg, debugCode);
    }

    public NXToyRequestProductsResult(int code, String description, String debugMsg) {
        super(code, description, debugMsg);
    }

    public NXToyRequestProductsResult(int code, String description) {
        super(code, description);
    }

    public NXToyRequestProductsResult()
    {
    }
}
