/*
 * Orders alerts newest first by createDate: createDate 5000 against 3000 returns -1, so the later
 * alert sorts first. Both createDate values must be non-null.
 */
package com.pridalor.nm.model;

import java.util.Comparator;

public class AlertItemComparator implements Comparator<AlertItem>
{
    public int compare(AlertItem arg0, AlertItem arg1)
    {
    	if(arg0.createDate.getTimeInMillis() > arg1.createDate.getTimeInMillis())
    		return -1;
    	else if(arg0.createDate.getTimeInMillis() < arg1.createDate.getTimeInMillis())
    		return 1;
    	else
    		return 0;
    }
}
