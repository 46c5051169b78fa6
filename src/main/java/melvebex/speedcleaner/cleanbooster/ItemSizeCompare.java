/*
 * Orders items by size, largest first: compare returns -1 when o1 is larger.
 */
package melvebex.speedcleaner.cleanbooster;

import java.util.Comparator;

public class ItemSizeCompare implements Comparator<MonitorItem> {
    public int compare(MonitorItem o1, MonitorItem o2) {
        return (o1.getSize()== o2.getSize() ? 0 : ( o1.getSize() < o2.getSize()? 1 : -1));
    }

}
