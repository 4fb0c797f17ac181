/*
 * Three task states, INITED, RUNNING and FINISHED; no transitions are defined here.
 */
package com.zalrano.lion.message;

enum TaskState {
    INITED, RUNNING, FINISHED
}
