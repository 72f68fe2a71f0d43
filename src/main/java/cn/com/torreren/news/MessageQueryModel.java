/*
 * Holds the settings for one message query: the page index to request next (starting at 0), the
 * page size (10 by default) and whether normal ("0") or recycle-bin ("1") records are asked for.
 * increasePage and decreasePage move the index by one with no bounds check.
 */
package cn.com.torreren.news;

public class MessageQueryModel {
    public static final String RECORD_STATUS_NORMAL = "0";
    public static final String RECORD_STATUS_RECYCLE_BIN = "1";
    public static final int PAGE_DEFAULT_NUM = 10;
    public static final int PAGE_START_NUM = 0;

    private int nextPage = PAGE_START_NUM;
    private int pageSize = PAGE_DEFAULT_NUM;
    private String isdel = RECORD_STATUS_NORMAL;    // 0:正常的； 1：删除的（回收站）

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public void increasePage() {
        nextPage++;
    }

    public void decreasePage() {
        nextPage--;
    }
}
