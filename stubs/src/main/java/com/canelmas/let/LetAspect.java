package com.canelmas.let;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

/** Stand-in for Let's aspect (not served): every @AskPermission method goes through Let first. */
@Aspect
public class LetAspect {
    @Around("execution(@com.canelmas.let.AskPermission * *(..))")
    public Object askPermission(ProceedingJoinPoint joinPoint) throws Throwable {
        AskPermission ask = ((MethodSignature) joinPoint.getSignature()).getMethod().getAnnotation(AskPermission.class);
        return Let.ask(joinPoint.getThis(), ask.value(), joinPoint);
    }
}
