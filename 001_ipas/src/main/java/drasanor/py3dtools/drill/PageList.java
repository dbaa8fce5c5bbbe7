/*
 * Keeps a drill's pages in order and writes every page in sequence, while reads add one page at a
 * time. renderPace precomputes each performer's in-between positions and alternate colors for
 * playback at two frames per count. pageAt returns null for indexes outside the list, which
 * renderPace relies on for the neighbours of the first and last page. When COUNT_RESTRICTION is
 * on, records read past the limit are consumed from the stream but dropped.
 */
package drasanor.py3dtools.drill;

import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.utils.FloatPoint;

class PageList extends Vector
{
	private Drill drill;

	public PageList( Drill pDrill )
	{
		drill = pDrill;
	}

	synchronized void writeData(DataOutputStream outStm) throws IOException
	{
		for( int i = 0; i < size(); i++ )
		{
			DrillPage page = pageAt( i );
			if( null != page )
				page.writeData( outStm );
		}
	}

	DrillPage pageAt(int n)
	{
		// Out-of-range indexes give null instead of throwing, so callers can ask for the
		// neighbours of the first and last page.
		if( n < 0 | n >= size() )
			return null;
		return (DrillPage)elementAt(n);
	}

	void replacePage( DrillPage page, int pg )
	{
		if( pg >= 0 && pg < size() )
		{
			setElementAt( page, pg );
			// Listeners hear only about real replacements; an invalid index changes nothing and
			// sends nothing.
			drill.dispatchPageChanged( pg );
		}
	}
    	
	synchronized void readPage(Drill pDrill, DataInputStream inStm) throws IOException
	{
		// The page is read in full before the limit check, so the stream sits at the next record
		// even when the page is dropped.
		DrillPage page = new DrillPage( pDrill );
		page.readData( pDrill, inStm );
		
		// Pages are dropped once the list holds more than the limit: with a limit of 3, four pages
		// are kept.
		if (pDrill.getParams().getConstantBool("COUNT_RESTRICTION") && size() > pDrill.getParams().getConstantInt("COUNT_RESTRICTION_LIMIT"))
		    return;
		
		addElement( page );
	}
	
	synchronized void addPropsToLastPage(Drill pDrill, DataInputStream inStm) throws IOException
	{
		PagePropList propList = new PagePropList(pDrill, inStm);
		
		if (pDrill.getParams().getConstantBool("COUNT_RESTRICTION") && size() > pDrill.getParams().getConstantInt("COUNT_RESTRICTION_LIMIT"))
		    return;
		    
		// With no pages, pageAt(-1) is null, so the props are read and discarded; otherwise they
		// replace the last page's whole list.
		DrillPage lastPage = pageAt( size() - 1 );
		if( null != lastPage )
			lastPage.props = propList;
	}
	
	// EP stands for 'end point'.  If there is no end point the
	// average screen point = the performer.getScreenPoint(screenMetrics)
	private Point averageScreenPoint(GridMetrics gridMetrics, Performer pEP0, Performer pEP1)
	{
        if(pEP1 == null)
            return new Point(pEP0.getScreenPoint(gridMetrics));
        Point ep0Pt = pEP0.getScreenPoint(gridMetrics);
        Point ep1Pt = pEP1.getScreenPoint(gridMetrics);
        // Uses integer division: screen points (10,20) and (15,25) give (12,22).
        return new Point((ep0Pt.x + ep1Pt.x) / 2, (ep0Pt.y + ep1Pt.y) / 2);
    }

	private FloatPoint averageWorldPoint(Performer pEP0, Performer pEP1)
	{
		if( pEP1 == null )
            return new FloatPoint(pEP0.location);
        FloatPoint ep0Pt = pEP0.location;
        FloatPoint ep1Pt = pEP1.location;
        return new FloatPoint((ep0Pt.x + ep1Pt.x) / 2, (ep0Pt.y + ep1Pt.y) / 2);
    }

    public void renderPace(GridMetrics gridMetrics)
	{
		// Reset to 1, then raised to 2 below as soon as any performer has a pace other than still.
		drill.framesPerCount = 1;
		if( size() > 0 )
			renderPace( gridMetrics, 0, size() - 1 );
	}

	public void renderPace(GridMetrics gridMetrics, int startPg, int stopPg)
	{
		drill.framesPerCount = 1;
		// Accepts the page range in either order.
		if( startPg > stopPg )
		{
        	int temp = startPg;
            startPg = stopPg;
            stopPg = temp;
		}
		
        for (int pg = startPg; pg <= stopPg; pg++)
        {
            DrillPage thisPage=pageAt(pg), nextPage=pageAt(pg + 1), prevPage=pageAt(pg - 1);

			for( int i = 0; i < thisPage.size(); i++ )
            {
				Performer thisP = thisPage.performerAt( i );
				int pace = thisP.getPace();

				Performer nextP = null;
				if( null != nextPage )
					nextP = nextPage.samePerformerAs( thisP );

				Performer prevP = null;
				if( null != prevPage )
					prevP = prevPage.samePerformerAs( thisP );
                
                // determine if moving
				// moving unless the performer keeps the same location
				// on the next page
				boolean moving = true;
                // Without a next page, or without the same performer on it, the performer counts
                // as moving.
                if(nextP != null)
					moving = !thisP.location.equalPt(nextP.location);
					
				// Parity uses zero-based page numbers; pg3and4 is true for pages 2, 3, 6, 7 and so
				// on, the third and fourth of each group of four, since 6 % 4 = 2 > 1.
				boolean oddPg = (pg % 2) == 1;
				boolean pg3and4 = (pg % 4) > 1; 

				if(pace == Performer.PACE_STILL)
				{
					thisP.altScreenPoint0 = null;
					thisP.altScreenPoint1 = null;
                    thisP.altColor1 = false;
                    thisP.altColor2 = false;
					thisP.altWorldPoint0 = null;
					thisP.altWorldPoint1 = null;
				}
				else if( moving )
				{
					drill.framesPerCount = 2;

					// At two per beat, the extra frame shows the midpoint between this page's spot
					// and the next page's spot.
					if( pace == Performer.PACE_TWO_PER_BEAT )
					{
		                if( null != thisP && null != nextP)
						{
							thisP.altScreenPoint0  = null;
							thisP.altScreenPoint1  = averageScreenPoint( gridMetrics, thisP, nextP );
							thisP.altWorldPoint0   = null;
							thisP.altWorldPoint1   = averageWorldPoint( thisP, nextP );
						}
					}
					else if( pace == Performer.PACE_HALF_PER_BEAT )
					{
						// At half per beat, the extra frame on odd pages already shows the next
						// page's spot, and even pages get none.
						if( oddPg && null != nextP )
						{
							thisP.altScreenPoint0   = nextP.getScreenPoint( gridMetrics );
							thisP.altScreenPoint1   = null;
							thisP.altWorldPoint0    = nextP.location;
							thisP.altWorldPoint1    = null;
						}
						else
						{
							thisP.altScreenPoint0   = null;
							thisP.altScreenPoint1   = null;
							thisP.altWorldPoint0    = null;
							thisP.altWorldPoint1    = null;
						}
					}
					else
					{
						thisP.altScreenPoint0   = null;
						thisP.altScreenPoint1   = null;
						thisP.altWorldPoint0    = null;
						thisP.altWorldPoint1    = null;
					}
                    thisP.altColor1 = false;
                    thisP.altColor2 = false;
				}
				else
				{
					// A performer standing still at a non-still pace is marked by alternate colors
					// instead of a position: on odd pages at one per beat, always at two per beat
					// (second flag only), and on the third and fourth page of each four at half
					// per beat.
					drill.framesPerCount = 2;

					if( pace == Performer.PACE_ONE_PER_BEAT && oddPg )
					{
						thisP.altColor1    = true;
						thisP.altColor2    = true;
					}
					if( pace == Performer.PACE_TWO_PER_BEAT )
					{
						thisP.altColor1    = false;
						thisP.altColor2    = true;
					}
					if( pace == Performer.PACE_HALF_PER_BEAT && pg3and4 )
					{
						thisP.altColor1    = true;
						thisP.altColor2    = true;
					}
					thisP.altScreenPoint0   = null;
					thisP.altScreenPoint1   = null;
					thisP.altWorldPoint0    = null;
					thisP.altWorldPoint1    = null;
				}
			}
		}
	}
}
