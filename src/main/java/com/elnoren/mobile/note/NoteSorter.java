/*
 * Orders mixed lists of notebooks and notes and keeps notebook sort values usable. The shared
 * comparator puts notebooks before notes and pinned items before unpinned ones. For notebooks
 * only, it then orders by ascending sort value with zero last, and finally by newest update time.
 * resortIfNeeded sorts in place and renumbers notebooks when it finds a zero or near-duplicate
 * value; saveSorted writes notebook values to the database, while notes are neither renumbered nor
 * saved here.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;

import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.note.db.NoteBookDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteSorter extends ContextHolder {

    /**
     * Keys are checked in order (type, pinned, notebook sort, update time), and the first
     * difference decides. Objects of neither type act as unpinned notebooks with sort 1 and update
     * time 0.
     */
    private static Comparator<Object> comparator = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            int o1TypeRank = getTypeRank(o1);
            int o2TypeRank = getTypeRank(o2);

            if(o1TypeRank != o2TypeRank) {
                return o1TypeRank - o2TypeRank;
            }

            int top1 = getTop(o1);
            int top2 = getTop(o2);
            if (top1 != top2) {
                // The subtraction is reversed so that top 1 sorts before top 0.
                return top2 - top1;
            }

            if (o1TypeRank == 0) {
                double sort1 = getSortValue(o1);
                double sort2 = getSortValue(o2);
                if (sort1 != sort2) {
                    // Zero means no value has been assigned, so it goes after any set value: sorts
                    // 0 and 2.5 give 2.5 first.
                    if (sort1 == 0) {
                        return 1;
                    } else if (sort2 == 0) {
                        return -1;
                    } else {
                        return sort1 < sort2 ? -1 : 1;
                    }
                }
            }

            long update1 = getUpdateTime(o1);
            long update2 = getUpdateTime(o2);
            if (update1 != update2) {
                // Larger update time first, so the most recently changed item leads among
                // otherwise equal items.
                return update1 > update2 ? -1 : 1;
            }

            return 0;
        }
    };

    public NoteSorter(Context context) {
        super(context);
    }

    /**
     * 将重新排序后的笔记本保存到数据库
     *
     * @param list 笔记本和笔记对象的混合列表
     */
    public void saveSorted(List<? extends Parcelable> list) {
        // 将笔记本的sort值更新到数据库
        NoteBookDao noteBookDao = NoteBookDao.getInstance(context);
        // Renumbering by resortIfNeeded only changes the objects in memory; this loop is what
        // stores the notebook values.
        for (Object obj : list) {
            if (obj instanceof NoteBook) {
                noteBookDao.updateNoteBook((NoteBook) obj);
            } else if (obj instanceof Note) {
                // 笔记不保存
            }
        }
    }

    /**
     * Returns the smallest sort among child notebooks of pid that share the requested pinned
     * state, capped at 3. Children with sorts 4 and 5 give 3; a child with 2.5 gives 2.5; no
     * children also gives 3.
     */
    public double getMinSort(String pid, boolean top) {
        List<NoteBook> noteBookList = NoteBookDao.getInstance(context).getChildNoteBooks(pid);
        double min = 3;
        if (noteBookList == null || noteBookList.isEmpty()) {
            return min;
        }
        for (NoteBook noteBook : noteBookList) {
            if (top) {
                if (noteBook.getTop() == 1) {
                    if (noteBook.getSort() < min) {
                        min = noteBook.getSort();
                    }
                }
            } else {
                if (noteBook.getTop() == 0) {
                    if (noteBook.getSort() < min) {
                        min = noteBook.getSort();
                    }
                }
            }
        }
        return min;
    }

    public boolean resortIfNeeded(List<? extends Parcelable> list) {
        if (list == null) {
            return false;
        }

        Collections.sort(list, comparator);

        // Both trackers start at 1, so if the first notebook in either group has a sort within
        // 1e-12 of 1, renumbering is triggered.
        double lastTopLevelSort = 1;
        double lastNonTopLevelSort = 1;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            // Only notebooks are checked. Notes sit after all notebooks and are ordered by pinned
            // state and time alone.
            if (getTypeRank(obj) == 1) {
                continue;
            }
            double sort = getSortValue(obj);
            if (sort == 0) {
                // 存在若干sort值为0的笔记本，应对它们重新排序
                assignSortOrder(list);
                return true;
            }
            // Pinned and unpinned notebooks form separate blocks after sorting, so each block is
            // compared against its own previous value.
            double lastSort = getTop(obj) == 1 ? lastTopLevelSort : lastNonTopLevelSort;
            // Because the list is already sorted, duplicates within a block sit next to each
            // other. The tolerance catches values that differ only by floating-point noise.
            if (almostEqual(lastSort, sort)) {
                // 允许sort值有小范围浮动，当sort值相等时应对它们重新排序
                assignSortOrder(list);
                return true;
            }

            if (getTop(obj) == 1) {
                lastTopLevelSort = sort;
            } else {
                lastNonTopLevelSort = sort;
            }
        }

        return false;
    }

    /**
     * Sorts the list in place in the same order as resortIfNeeded, without renumbering.
     */
    public void sort(List<? extends Parcelable> list) {
        Collections.sort(list, comparator);
    }

    /**
     * Renumbered values start at 2, above the trackers' starting value of 1, and rise by list
     * position. For example, three notebooks get 2, 3 and 4, which passes the next resortIfNeeded
     * check without another renumber.
     */
    private void assignSortOrder(List<? extends Parcelable> list) {
        Collections.sort(list, comparator);
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof NoteBook) {
                ((NoteBook) obj).setSort(i + 2);
            } else if (obj instanceof Note) {
                // 笔记不设置sort
            }
        }
    }

    /**
     * Objects of other types report 1.
     */
    public static double getSortValue(Object obj) {
        if (obj instanceof NoteBook) {
            return ((NoteBook) obj).getSort();
        } else if (obj instanceof Note) {
            return ((Note) obj).getSort();
        }
        return 1;
    }

    /**
     * Objects of other types are ignored.
     */
    public static void setSortValue(Object obj, double sort) {
        if (obj instanceof NoteBook) {
            ((NoteBook) obj).setSort(sort);
        } else if (obj instanceof Note) {
            ((Note) obj).setSort(sort);
        }
    }

    private static int getTypeRank(Object obj) {
        if (obj instanceof NoteBook) {
            return 0;
        } else if (obj instanceof Note) {
            return 1;
        }
        return 0;
    }

    private static int getTop(Object obj) {
        if (obj instanceof NoteBook) {
            return ((NoteBook) obj).getTop();
        } else if (obj instanceof Note) {
            return ((Note) obj).getTop();
        }
        return 0;
    }

    private static long getUpdateTime(Object obj) {
        if (obj instanceof NoteBook) {
            return ((NoteBook) obj).getUpdateTime();
        } else if (obj instanceof Note) {
            return ((Note) obj).getUpdateTime();
        }
        return 0;
    }

    /**
     * This is an absolute tolerance of 10^-12, so it suits sort values of ordinary magnitude.
     */
    private static boolean almostEqual(double l, double r) {
        double eps = Math.pow(10, -12);
        return Math.abs(r - l) < eps;
    }
}
