/*
 * Makes Gson write a billing transaction state as whatever its getValue returns, rather than as an
 * object of the state's fields.
 */
package kr.co.callalin.npaccount;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;

public class BillingStateSerializer implements JsonSerializer<NXToyBillingTransaction.State> 
{

	@Override
	public JsonElement serialize(NXToyBillingTransaction.State state, Type type, JsonSerializationContext context) 
	{
		return context.serialize(state.getValue());
	}

}
