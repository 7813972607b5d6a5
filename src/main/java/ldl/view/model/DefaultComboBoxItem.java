/*
 * Pairs a text label with a value of any type; toString shows only the label, while getValue
 * returns the value.
 */
package ldl.view.model;

import java.util.Objects;

public class DefaultComboBoxItem<E>
{
    final String mName;
    final E mValue;

    public DefaultComboBoxItem(String name, E value)
    {
        mName = name;
        mValue = value;
    }

    public E getValue()
    {
        return mValue;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Null fields add 0 through Objects.hashCode, and both fields are hashed, matching equals.
        hash = 17 * hash + Objects.hashCode(this.mName);
        hash = 17 * hash + Objects.hashCode(this.mValue);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) 
        {
            return false;
        }
        // Comparing exact classes keeps a subclass from equaling a base instance.
        if (getClass() != obj.getClass()) 
        {
            return false;
        }
        final DefaultComboBoxItem<?> other = (DefaultComboBoxItem<?>) obj;
        if (!Objects.equals(this.mName, other.mName)) 
        {
            return false;
        }
        return Objects.equals(this.mValue, other.mValue);
    }

    @Override
    public String toString()
    {
        // Items with equal labels but different values print the same.
        return mName;
    }
}
