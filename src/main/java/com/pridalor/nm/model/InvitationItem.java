/*
 * Holds one invitation's date, contact details, language and status, and provides static helpers
 * that turn any Serializable object into bytes and back with standard Java object serialization.
 */
package com.pridalor.nm.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

public class InvitationItem implements Serializable {
    /**
     * A fixed id keeps previously stored bytes readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    public Calendar date;
    public String email;
    public String firstName;
    public String language;
    public String lastName;
    public int status;
    public String telephone;

    /**
     * Returns null on IOException, such as when the object or one of its fields is not
     * Serializable.
     */
    public static byte[] serializeObject(Object o)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(o);
            out.close();

            // Get the bytes of the serialized object
            byte[] buf = bos.toByteArray();

            return buf;
        }
        catch(IOException ioe)
        {
            return null;
        }
    }

    /**
     * Returns null when the bytes are corrupt or name an unknown class; callers must cast the
     * result.
     */
    public static Object deserializeObject(byte[] b)
    {
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            Object object = in.readObject();
            in.close();

            return object;
        }
        catch(ClassNotFoundException cnfe)
        {
            return null;
        }
        catch(IOException ioe)
        {
            return null;
        }
    }
}
