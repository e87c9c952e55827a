/*
 * Groups contacts by their head pinyin and can flatten the groups back into one list.
 * groupByPinyin puts each person into the group with a matching head, creating a group the first
 * time a head appears. It then sorts the members within each group, and finally the groups
 * themselves by ContactPersonGroup's own ordering. flattenPersons concatenates the member lists in
 * the groups' current order, so flattening a grouped result yields people ordered by group and
 * then within each group.
 */
package com.elnoren.mobile.contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 按拼音首字母对联系人分组
 */
public class ContactPersonGrouper {
    
    
    /**
     * 按首字母将列表分组
     * @param personList 给定的成员
     * @return 分好组的成员列表
     */
    public static ArrayList<ContactPersonGroup> groupByPinyin(List<ContactPersonInfo> personList) {
        ArrayList<ContactPersonGroup> groups = new ArrayList<>();
        for (ContactPersonInfo personInfo : personList) {
            String head = personInfo.getHeadPinyin();
            // Linear search, so grouping n people over g distinct heads costs about n times g
            // comparisons.
            ContactPersonGroup group = findGroup(groups, head);
            if (group == null) {
            	group = new ContactPersonGroup(head);
            	groups.add(group);
            }
            group.addPersonInfo(personInfo);
        }
        for (ContactPersonGroup group : groups) {
        	group.sortPersonInfo();
        }
        Collections.sort(groups);
        return groups;
    }

    /**
     * 在数组中寻找带有给定分组头的组
     * @param groups 组列表
     * @param head 给定的分组头
     * @return 找到的组
     */
    private static ContactPersonGroup findGroup(ArrayList<ContactPersonGroup> groups, String head) {
        for (ContactPersonGroup group : groups) {
            // head must not be null, since equals is called on it; a group whose head is null
            // simply never matches.
            if (head.equals(group.getHeadPinyin())) {
                return group;
            }
        }
        return null;
    }


    /**
     * 将分好组的列表平展成普通列表
     * @param groups 分好组的列表
     * @return 平展的列表
     */
    public static List<ContactPersonInfo> flattenPersons(ArrayList<ContactPersonGroup> groups) {
        List<ContactPersonInfo> personInfos = new ArrayList<>();
        // A null input gives an empty list rather than null.
        if (groups == null) {
            return personInfos;
        }
        Iterator<ContactPersonGroup> iterator = groups.iterator();
        while (iterator.hasNext()) {
            List<ContactPersonInfo> list = iterator.next().getPersonList();
            for (ContactPersonInfo info : list) {
                personInfos.add(info);
            }
        }
        return personInfos;
    }
    
}
