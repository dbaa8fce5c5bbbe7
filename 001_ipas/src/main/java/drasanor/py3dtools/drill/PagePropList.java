/*
 * Holds one page's props and writes them as a block: the tag PROP, an int byte length, a short
 * count, then each prop's record, which starts with its type byte. That type byte chooses which of
 * the three prop classes is built when reading or copying. addProp, removeProp and merge mark the
 * drill dirty so the change gets saved.
 */
package drasanor.py3dtools.drill;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PagePropList extends PropList
{
    Drill drill;

    public PagePropList(Drill d)
    {
        drill=d;
    }

    // Simulate what a read would do, but from another list instead of a stream.
    public PagePropList(Drill d, PagePropList inList)
    {
        this(d);
        int len = inList.size();
        
 	    for(int i = 0; i < len; i++)
	    {
		    Prop tmp = inList.propAt(i);
		    
            // Each type gets its own copy constructor, so the new list shares no prop objects with
            // inList.
            int nextPropType = tmp.getPropType();
            if(nextPropType == ArrowProp.ARROW_PROP_MASK)
                addElement(new ArrowProp((ArrowProp)tmp));
            if (nextPropType == TextProp.TEXT_PROP_MASK)
                addElement(new TextProp((TextProp)tmp));
            if(nextPropType == ImageProp.IMAGE_PROP_MASK)
                addElement(new ImageProp((ImageProp)tmp));
        }
    }

    public PagePropList(Drill pDrill, DataInputStream inStm) throws IOException
    {
        this(pDrill);
        // Reading starts at the length int, so the PROP tag written by writeData must already have
        // been read by the caller.
        inStm.readInt(); // serialized length, not needed here
        short numProps = inStm.readShort();

        for(int i = 0; i < numProps; i++)
        {
            int nextPropType = inStm.readByte();
            if(nextPropType == ArrowProp.ARROW_PROP_MASK)
                addElement(new ArrowProp(pDrill, inStm));
            if (nextPropType == TextProp.TEXT_PROP_MASK)
                addElement(new TextProp(pDrill, inStm));
            if(nextPropType == ImageProp.IMAGE_PROP_MASK)
                addElement(new ImageProp(pDrill, inStm));
            }
    }

    synchronized void writeData(DataOutputStream outStm) throws IOException
    {   
        outStm.writeBytes("PROP");
        outStm.writeInt(serializedLength());
        int numProps = size();
        outStm.writeShort(numProps);
        
        for(int i = 0; i < numProps; i++)
        {
            Prop tmp = propAt(i);
            if(tmp.getPropType() == ArrowProp.ARROW_PROP_MASK)
            {
                ArrowProp prop = (ArrowProp)propAt(i);
                prop.writeData(outStm);
            }
            if (tmp.getPropType() == TextProp.TEXT_PROP_MASK)
            {
               TextProp prop = (TextProp)propAt(i);
               prop.writeData(outStm);
            }   
            if(tmp.getPropType() == ImageProp.IMAGE_PROP_MASK)
            {
                ImageProp prop = (ImageProp)propAt(i);
                prop.writeData(outStm);
            }
        }
    }

    // Byte length of the serialized prop records plus the prop count.
    private int serializedLength()
    {
        int len = size();
        int tot = 2; //This is for the short saved to signify the number of props.

        for(int i = 0; i < len; i++)
        {
        	// The sum leaves out the PROP tag and the length int itself: two image props give 2 +
        	// 27 + 27 = 56.
        	tot += propAt(i).length();
        }
        return tot;
    }
    	
	// Return the added prop.
	public Prop addProp(Prop ip)
	{
        ip.checkPropID(drill);
		addElement(ip);
		drill.isDirty = true;
		return ip;
	}

    public void removeProp(Prop pProp)
    {
        drill.isDirty = true;
        removeElement(pProp);
    }

    public void removeProps(int propFlag)
    {
        int len = size() - 1;
 		// Walks backwards so that removing an element does not shift the props still to be
 		// visited.
 		for( int i = len; i >= 0; i-- )
	    {
		    Prop tmp = propAt(i);
		    if( propFlag == tmp.getPropType() )
                removeElement( propAt(i) );
        }
    }
	
	public void merge( PropList inProps, Drill pDrill )
	{
		int len = inProps.size();
		for(int i = 0; i < len; i++)
		{
			Prop newProp = inProps.propAt( i );
			// A prop whose ID is 0 is not merged.
			boolean isAValidProp = newProp.getPropID() != 0;
			if( newProp.isType( ArrowProp.ARROW_PROP_MASK ) )
			{					// Skip arrows whose third point is unset
				ArrowProp arrow = (ArrowProp)newProp;
				if( null == arrow.location[ 2 ] )
					isAValidProp = false;
			}

			if( isAValidProp )
			{
				// The clone, not the incoming prop, is stored, and a matching existing prop is
				// replaced at its own index, so the page keeps its order.
				Prop clonedProp = (Prop)newProp.clone();
				Prop existingProp = samePropAs( newProp );
				if( null == existingProp )
					addProp( clonedProp );
				else
					setElementAt( clonedProp, indexOf( existingProp ) );
				pDrill.isDirty = true;
			}
		}
	}
}
