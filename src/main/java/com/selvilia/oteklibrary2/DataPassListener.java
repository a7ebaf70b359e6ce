package com.selvilia.oteklibrary2;

import android.os.Bundle;

/**
 * Messages between the fragments and the host activity. The command is always the third argument.
 */
public interface DataPassListener
{
	void passData(String srcTag, String data1, String command, String data3, Bundle bundle);
}
