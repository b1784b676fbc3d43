/*
 * Groups the step-type names of an FSM transition inside nested interfaces, read as
 * TaskConf.Fsm.Transition.Step.Download and so on. Interface fields are implicitly public static
 * final, so each name is a compile-time constant that can serve as a switch case label.
 */
package com.belnofen.pedesxsdk.contacts;

public interface TaskConf {

    interface Fsm {

        interface Transition {

            /**
             * Step types of a transition, each the value of its own name.
             */
            interface Step {
                /**
                 * Each constant's value is its own identifier with its letter case, so Download
                 * and checkInWifi differ in capitalisation, and a step type string matches under
                 * equals or switch only when spelled exactly the same.
                 */
                String Download = "Download";
                String Install = "Install";
                String Listen = "Listen";
                String Commit = "Commit";
                String Verify = "Verify";
                String checkUninstallPkg = "checkUninstallPkg";
                String checkInWifi = "checkInWifi";
                String qualify = "qualify";
                String ListenComplete = "ListenComplete";
                String OpenByIntent = "OpenByIntent";
                String StartActionByPkName = "StartActionByPkName";
                String StartMonitorService = "StartMonitorService";
                String checkHasSim = "checkHasSim";
                String checkUsageStats = "checkUsageStats";
                String checkInBlacklist = "checkInBlacklist";
                String StartEditActivity = "StartEditActivity";
                String checkUninstallPkgAnyWay = "checkUninstallPkgAnyWay";
                String DownloadAnyWay = "DownloadAnyWay";
                String checkFloatingWindow = "checkFloatingWindow";
                String checkNoviceFloatingWindow = "checkNoviceFloatingWindow";
                String showListenLeftTime = "showListenLeftTime";
                String StartWebViewListenFirActivity = "StartWebViewListenFirActivity";
                String StartWebViewListenSecActivity = "StartWebViewListenSecActivity";
                String PlayJiliVideo = "PlayJiliVideo";
                String refreshButton = "refreshButton";
            }
        }
    }
}
