// Stand-in for the game's native library (C++, not here). The Shadow* classes beside this one take
// the place of its JNI functions under Robolectric and record here each call with its arguments,
// in order; an activity or a bundle is written by its class name.
package gamenative;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeCalls
{
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	
	static void record(String name, Object... args)
	{
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; ++i)
		{
			if (i > 0)
				call.append(", ");
			call.append(args[i] instanceof Context || args[i] instanceof Bundle ? args[i].getClass().getSimpleName() : String.valueOf(args[i]));
		}
		CALLS.add(call.append(')').toString());
	}
}
