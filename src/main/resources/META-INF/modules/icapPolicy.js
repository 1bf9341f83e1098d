// (replaceAction): the replacement field is enabled only while the action of that name is chosen.
define([], function () {
    return function (replaceAction) {
        var radios = document.getElementsByName("virusAction");
        var replacement = document.getElementById("replacement");
        function update() {
            for (var i = 0; i < radios.length; i++) {
                if (radios[i].value === replaceAction) {
                    replacement.disabled = !radios[i].checked;
                }
            }
        }
        for (var i = 0; i < radios.length; i++) {
            radios[i].addEventListener("change", update);
        }
        update();
    };
});
