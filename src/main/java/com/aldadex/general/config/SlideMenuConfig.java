/*
 * Parses a sliding-menu configuration dictionary into three ordered lists of HomeButton (top,
 * my-event and main) and a bottom image name. Each key is optional, and a missing key leaves its
 * list empty or the name an empty string. Entries keep the order of their source array.
 */
package com.aldadex.general.config;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;

public class SlideMenuConfig extends PlistObject {

    /**
     * The lists start empty, so the getters return an empty list rather than null unless a setter
     * was given null.
     */
    private ArrayList<HomeButton> topMenu = new ArrayList<>();
    private ArrayList<HomeButton> myEventMenu = new ArrayList<>();
    private ArrayList<HomeButton> mainMenu = new ArrayList<>();
    private String bottomImageName = "";

    public SlideMenuConfig(NSDictionary configDic, Global global) {
        // A key that is present must hold an NSArray of NSDictionary entries; any other type makes
        // the casts throw ClassCastException.
        if (configDic.objectForKey("topMenu") != null) {
            NSArray topMenuArr = (NSArray) configDic.objectForKey("topMenu");
            for (int i = 0; i < topMenuArr.count(); i++) {
                NSDictionary outerDic = (NSDictionary) topMenuArr.objectAtIndex(i);
                // The global object is passed through unchanged to each button's constructor.
                HomeButton homeButton = new HomeButton(outerDic, global);
                topMenu.add(homeButton);
            }
        }

        if (configDic.objectForKey("myEventMenu") != null) {
            NSArray eventMenuArr = (NSArray) configDic.objectForKey("myEventMenu");
            for (int i = 0; i < eventMenuArr.count(); i++) {
                NSDictionary outerDic = (NSDictionary) eventMenuArr.objectAtIndex(i);
                HomeButton homeButton = new HomeButton(outerDic, global);
                myEventMenu.add(homeButton);
            }
        }

        if (configDic.objectForKey("mainMenu") != null) {
            NSArray arr = (NSArray) configDic.objectForKey("mainMenu");
            for (int i = 0; i < arr.count(); i++) {
                NSDictionary outerDic = (NSDictionary) arr.objectAtIndex(i);
                HomeButton homeButton = new HomeButton(outerDic, global);
                mainMenu.add(homeButton);
            }
        }

        // Only ImageName is read from bottomMenuItem; no HomeButton is built for it.
        if (configDic.objectForKey("bottomMenuItem") != null) {
            NSDictionary bottomMenuItemDic = (NSDictionary) configDic.objectForKey("bottomMenuItem");
            bottomImageName = getStringFromDic("ImageName", bottomMenuItemDic);
        }
    }

    public ArrayList<HomeButton> getTopMenu() {
        return topMenu;
    }

    /**
     * The setters store the given list reference as it is, replacing the parsed list.
     */
    public void setTopMenu(ArrayList<HomeButton> topMenu) {
        this.topMenu = topMenu;
    }

    public ArrayList<HomeButton> getMyEventMenu() {
        return myEventMenu;
    }

    public void setMyEventMenu(ArrayList<HomeButton> myEventMenu) {
        this.myEventMenu = myEventMenu;
    }

    public ArrayList<HomeButton> getMainMenu() {
        return mainMenu;
    }

    public void setMainMenu(ArrayList<HomeButton> mainMenu) {
        this.mainMenu = mainMenu;
    }

    public String getBottomImageName() {
        return bottomImageName;
    }

    public void setBottomImageName(String bottomImageName) {
        this.bottomImageName = bottomImageName;
    }
}
