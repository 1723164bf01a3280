/*
 * Static helpers for XxilianEntity3: hasElevated always returns false, and the AI flag is set and
 * read through m_21557_ and m_21525_.
 */
package net.drabetra.xl.entity.entity1.entity2;

public class XxilianEntity3SkillController {
    

    public static boolean hasElevated(XxilianEntity3 entity) {
        return false;
    }
    

    public static void disableAI(XxilianEntity3 entity, boolean disable) {
        entity.m_21557_(disable);
    }
    

    public static boolean isAIDisabled(XxilianEntity3 entity) {
        return entity.m_21525_();
    }


}
