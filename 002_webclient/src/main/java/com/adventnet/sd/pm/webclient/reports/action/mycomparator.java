/*
 * Orders rows held as Vectors by a single column for sorting. The column index cno picks the cell,
 * type chooses whether it is compared as a String, Integer or Date, and asctype flips the sign of
 * each result for descending order.
 */
package com.adventnet.sd.pm.webclient.reports.action;

import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

class mycomparator implements Comparator
{

    int cno;
    int type;
    /**
     * asctype is 1 for ascending and -1 for descending.
     */
    int asctype= 1;
    public final static int STRING=1;
    public final static int INT=2;
    public final static int DATE=3;
    public mycomparator(int cno,int type,boolean isasc)
    {
        this.cno=cno;
        this.type=type;
        if(isasc==false)
        {
            asctype=-1;
        }
    }

    public int compare(Object obj1,Object obj2)
    {

        Vector v1=(Vector)obj1;
        Vector v2=(Vector)obj2;
        // The values 1, 2 and 3 match the STRING, INT and DATE constants.
        if(type==1)
        {
            String val1=(String)v1.elementAt(cno);
            String val2=(String)v2.elementAt(cno);
            return(asctype*(val1.compareTo(val2)));
        }
        if(type==2)
        {
            Integer val1=(Integer)v1.elementAt(cno);
            Integer val2=(Integer)v2.elementAt(cno);
            return(asctype*(val1.compareTo(val2)));
        }
        if(type==3)
        {
            Date val1 = null;
            Date val2 = null;
            if(v1.elementAt(cno) instanceof Date && v2.elementAt(cno) instanceof Date)
            {
                val1=(Date)(v1.elementAt(cno));
                val2=(Date)(v2.elementAt(cno));
                return(asctype*(val1.compareTo(val2)));
            }
            // When exactly one cell is a Date, that row sorts after the other in ascending order.
            // Two non-Date cells compare as equal.
            boolean isdate1 = v1.elementAt(cno) instanceof Date;
            boolean isdate2 = v2.elementAt(cno) instanceof Date;
            if(isdate1==isdate2)
            {
                return 0;
            }
            return(asctype*(isdate1 ? 1 : -1));
        }
        // Any other type value makes every comparison return 1.
        return 1;
    }

}
