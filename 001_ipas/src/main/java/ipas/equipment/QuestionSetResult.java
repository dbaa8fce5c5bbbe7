package ipas.equipment;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The answers given to a question set: for each question its "points:maxPoints".
 */
public class QuestionSetResult
{
    private Hashtable results = new Hashtable();

    public void clear()
    {
        results.clear();
    }

    public void put(String question, String pointsOfMax)
    {
        // A second answer to the same question replaces the first.
        results.put(question, pointsOfMax);
    }

    /** @return the points earned in percent of the points possible (0 when none are possible) */
    public int getScore()
    {
        int points = 0;
        int max = 0;
        for (Enumeration e = results.elements(); e.hasMoreElements();) {
            String value = (String) e.nextElement();
            // Every value needs a colon. Points that don't parse count as 0 while their max still
            // counts.
            int colon = value.indexOf(':');
            try {
                points += Integer.parseInt(value.substring(0, colon).trim());
            }
            catch (NumberFormatException ex) { }
            max += Integer.parseInt(value.substring(colon + 1).trim());
        }
        // Example: "3:5" and "4:5" give 7 * 100 / 10 = 70. "2:3" gives 66.7, which rounds to 67.
        return (max == 0) ? 0 : Math.round(points * 100f / max);
    }
}
