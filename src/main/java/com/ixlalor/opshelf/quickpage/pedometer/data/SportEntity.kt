/*
 * Carries one sport snapshot: type and date, current and target pairs for steps, workout time,
 * calories and activity, a nullable connection state and a permission flag. All fields are
 * mutable, since PedometerItem overwrites connectState, step and stepTarget in place. Gson fills
 * it from saved JSON, and the secondary constructors start every count and connectState at 0.
 */
package com.ixlalor.opshelf.quickpage.pedometer.data

data class SportEntity (var sportType:Int,
                        var date: String,
                        var step: Int ,
                        var stepTarget: Int ,
                        var workoutTime: Int ,
                        var workoutTimeTarget: Int ,
                        var calorie: Int ,
                        var calorieTarget: Int,
                        var activity: Int ,
                        var activityTarget: Int ,
                        var connectState: Int?,
                        var permission: Boolean){

    /**
     * permission defaults to true in this form.
     */
    constructor(sportType : Int, date: String) : this(
        sportType,
        date,
        step = 0,
        stepTarget = 0,
        workoutTime  = 0,
        workoutTimeTarget  = 0,
        calorie  = 0,
        calorieTarget = 0,
        activity  = 0,
        activityTarget = 0,
        connectState  = 0,
        true)


    constructor(sportType : Int, date: String, permission: Boolean) : this(
        sportType,
        date,
        step = 0,
        stepTarget = 0,
        workoutTime  = 0,
        workoutTimeTarget  = 0,
        calorie  = 0,
        calorieTarget = 0,
        activity  = 0,
        activityTarget = 0,
        connectState  = 0,
        permission)

}
