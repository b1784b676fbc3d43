package com.belnofen.pedesxsdk.newTask.fsm;

import com.belnofen.pedesxsdk.entity.NewTaskFsm;
import com.belnofen.pedesxsdk.entity.NewTaskFsmTransition;
import com.belnofen.pedesxsdk.newTask.rx.RxBus;
import com.belnofen.pedesxsdk.newTask.rx.event.NewTaskEvent;

import java.util.IdentityHashMap;
import java.util.Map;

import org.squirrelframework.foundation.component.IdProvider;
import org.squirrelframework.foundation.fsm.StateMachine;
import org.squirrelframework.foundation.fsm.StateMachineBuilderFactory;
import org.squirrelframework.foundation.fsm.StateMachineConfiguration;
import org.squirrelframework.foundation.fsm.UntypedAnonymousAction;
import org.squirrelframework.foundation.fsm.UntypedStateMachine;
import org.squirrelframework.foundation.fsm.UntypedStateMachineBuilder;
import org.squirrelframework.foundation.fsm.impl.AbstractUntypedStateMachine;

/**
 * Builds squirrel state machines from NewTaskFsm definitions. Each transition's action puts its
 * steps and next event into the DslContext it was fired with and posts that context on the bus.
 */
public class DslFsm {

    private static final Map<NewTaskFsm, UntypedStateMachineBuilder> BUILDERS = new IdentityHashMap<>();

    public static class Machine extends AbstractUntypedStateMachine {
    }

    /**
     * Makes the builder of one definition; key names the definition in the FSM file.
     */
    public static synchronized UntypedStateMachineBuilder builder(NewTaskFsm newTaskFsm, String key, final RxBus bus) {
        UntypedStateMachineBuilder builder = StateMachineBuilderFactory.create(Machine.class);
        for (String state : newTaskFsm.getStates().keySet()) {
            builder.defineState(state);
        }
        for (final NewTaskFsmTransition transition : newTaskFsm.getTransitions()) {
            builder.externalTransition().from(transition.getFrom()).to(transition.getTo()).on(transition.getEvent())
                    .perform(new UntypedAnonymousAction() {
                        @Override
                        public void execute(Object from, Object to, Object event, Object context, UntypedStateMachine stateMachine) {
                            DslContext dslContext = (DslContext) context;
                            dslContext.setSteps(transition.getSteps());
                            dslContext.setNext(transition.getNext());
                            bus.post(new NewTaskEvent<>(dslContext));
                        }
                    });
        }
        BUILDERS.put(newTaskFsm, builder);
        return builder;
    }

    /**
     * A new machine of the definition, for one action, in startState; builder must have run for
     * the definition, as StateMachineManager does when it loads the FSM file.
     */
    public static synchronized StateMachine createStateMachine(NewTaskFsm newTaskFsm, String id, String actionId, String startState, RxBus bus) {
        UntypedStateMachineBuilder builder = BUILDERS.get(newTaskFsm);
        final String machineId = id + "_" + actionId;
        return builder.newStateMachine(startState, StateMachineConfiguration.create().setIdProvider(new IdProvider() {
            @Override
            public String get() {
                return machineId;
            }
        }));
    }
}
