<#assign target = element.getPropertyString("cardUrlTarget")>
<div class="w3-card-4 cardformatter">
<#if imageFilePath??>
    <img src="${imageFilePath?html}" alt="">
</#if>
    <div class="w3-container">
<#if !link??>
        <h4>${(title!)?html}</h4>
<#elseif target?lower_case == "popup">
        <h4><a href="javascript:void(0)" onclick="cardviewer_showDialog('${link?js_string?html}')">${(title!)?html}</a></h4>
<#else>
        <h4><a href="${link?html}"<#if target == "_blank"> target="_blank"</#if>>${(title!)?html}</a></h4>
</#if>
        <p>${description!}</p>
    </div>
</div>
