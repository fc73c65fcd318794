/*
 * Mutable holder for one dish in an evaluation, with PJFS starting at 1, DISHTEXT empty and an
 * empty string list.
 */
package com.example.changchun.happykitchen.bean;

import java.util.ArrayList;

/**
 * 评价
 */
public class PJFOOD {
    public String DISHNAME;
    public String DISHIMG;
    public String DISHID;
    public int PJFS = 1;
    public String DISHTEXT = "";
    public ArrayList<String> imglist = new ArrayList<>();
}
