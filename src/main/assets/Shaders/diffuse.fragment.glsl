#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D t_Surface;
// The bubble's own clock, bouncing between 0 and 30.
uniform float time;

varying vec2 v_texCoord;

void main()
{
    vec4 color = texture2D(t_Surface, v_texCoord);
    // A gentle brightness pulse; the texture's alpha stays for blending.
    gl_FragColor = vec4(color.rgb * (0.85 + 0.15 * sin(time * 6.2832)), color.a);
}
