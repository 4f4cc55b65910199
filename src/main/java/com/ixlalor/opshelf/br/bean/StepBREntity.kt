/*
 * Holds a list of step records with a step goal, which stays -1 unless the two-argument
 * constructor sets it.
 */
package com.ixlalor.opshelf.br.bean

import com.ixlalor.opshelf.quickpage.pedometer.data.StepEntity

class StepBREntity(var stepData: List<StepEntity>) {
    var stepGoal = -1

    constructor(stepGoal: Int, stepData: List<StepEntity>) : this(stepData) {
        this.stepGoal = stepGoal
    }
}
