package kr.co.callalin.npaccount;

import com.google.gson.aa;
import com.google.gson.v;
import com.google.gson.z;

import java.lang.reflect.Type;

import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;

public class BillingStateSerializer implements aa<NXToyBillingTransaction.State> 
{

	@Override
	public v serialize(NXToyBillingTransaction.State state, Type type, z context) 
	{
		// The State is written as its getValue() result, not as the State object itself.
		return context.a(state.getValue());
	}

}
